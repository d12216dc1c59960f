// Stand-in for the content-app framework (com.mappkit.flowapp, not available): checks the server's version and offers to download a newer one.
package com.mappkit.flowapp.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.download.DownloadUtils;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.model.bean.VersionBean;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeUtils {
    public static void checkVersion(Activity activity, boolean showLatestToast) {
        String appId = FlowApplication.getInstance().getAppModel().getAppId();
        FlowApplication.getInstance().apiService().checkVersion(appId).enqueue(new Callback<ResultBean<VersionBean>>() {
            @Override
            public void onResponse(Call<ResultBean<VersionBean>> call, Response<ResultBean<VersionBean>> response) {
                ResultBean<VersionBean> result = response.body();
                if (result == null || result.status != 0 || result.data == null) {
                    Log.w("UpgradeUtils", "version check failed: " + (result == null ? response.code() : result.msg));
                    return;
                }
                VersionBean version = result.data;
                if (version.versionCode > AppUtils.getVersionCode(activity) && !activity.isFinishing()) {
                    showDialog(activity, version);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<VersionBean>> call, Throwable t) {
                Log.w("UpgradeUtils", "version check failed", t);
            }
        });
    }

    private static void showDialog(Activity activity, VersionBean version) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version.versionName)
                .setMessage(version.content)
                .setPositiveButton("升级", (dialog, which) -> DownloadUtils.getInstance().download(version.url,
                        new DownloadUtils.DownloadListener() {
                            @Override
                            public void onSuccess(File file) {
                                ToastUtils.showToast("下载完成");
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtils.showToast(msg);
                            }
                        }))
                .setNegativeButton("以后再说", null)
                .show();
    }
}
