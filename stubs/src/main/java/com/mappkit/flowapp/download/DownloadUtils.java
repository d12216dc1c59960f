// Stand-in for the content-app framework (com.mappkit.flowapp, not available): downloads a URL into <filesDir>/download/ with OkHttp.
package com.mappkit.flowapp.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    private static DownloadUtils sInstance;
    private final File mDir;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onSuccess(File file);

        void onFailure(String msg);
    }

    private DownloadUtils(Context context) {
        mDir = new File(context.getFilesDir(), "download");
    }

    public static void init(Context context) {
        sInstance = new DownloadUtils(context.getApplicationContext());
    }

    public static DownloadUtils getInstance() {
        return sInstance;
    }

    /** md5(url) plus the extension of the URL's path. */
    public File getFile(String url) {
        String path = Uri.parse(url).getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return new File(mDir, CommonUtils.encodeByMD5(url) + (dot >= 0 ? name.substring(dot) : ""));
    }

    public boolean isDownloaded(String url) {
        return getFile(url).exists();
    }

    public boolean deleteFile(String url) {
        return getFile(url).delete();
    }

    /** Downloads on OkHttp's background thread to a temp file, then renames it; callbacks on the main thread. */
    public void download(String url, DownloadListener listener) {
        final File file = getFile(url);
        Request request = new Request.Builder().url(url).build();
        FlowApplication.httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainHandler.post(() -> listener.onFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    mDir.mkdirs();
                    File tmp = new File(mDir, file.getName() + ".tmp");
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                    }
                    if (!tmp.renameTo(file)) throw new IOException("cannot rename " + tmp);
                    mMainHandler.post(() -> listener.onSuccess(file));
                } catch (IOException e) {
                    mMainHandler.post(() -> listener.onFailure(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }
}
