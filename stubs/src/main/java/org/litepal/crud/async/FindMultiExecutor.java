// Stand-in for LitePal's FindMultiExecutor (not served): only the members this app calls.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FindMultiExecutor {

    private final Callable<List<?>> mQuery;

    public FindMultiExecutor(Callable<List<?>> query) {
        mQuery = query;
    }

    // Runs the query on a background thread and hands the rows to the callback on the main looper.
    public void listen(FindMultiCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<?> rows;
            try {
                rows = mQuery.call();
            } catch (Exception e) {
                Log.e("LitePal", "query failed", e);
                rows = new ArrayList<>();
            }
            final List<?> result = rows;
            handler.post(() -> callback.onFinish(result));
        }).start();
    }
}
