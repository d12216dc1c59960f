// Stand-in for LitePal's FindMultiExecutor (not served): only the members this app calls.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class FindMultiExecutor {

    private final Callable<List<?>> mQuery;

    public FindMultiExecutor(Callable<List<?>> query) {
        mQuery = query;
    }

    // Runs the query on a background thread; the rows reach the callback on the main looper in the order of listen calls,
    // so a lookup started before a request is delivered before that request's answer (the app relies on this).
    public void listen(FindMultiCallback callback) {
        FutureTask<List<?>> query = new FutureTask<>(mQuery);
        new Thread(query).start();
        new Handler(Looper.getMainLooper()).post(() -> {
            List<?> rows;
            try {
                rows = query.get();
            } catch (Exception e) {
                Log.e("LitePal", "query failed", e);
                rows = new ArrayList<>();
            }
            callback.onFinish(rows);
        });
    }
}
