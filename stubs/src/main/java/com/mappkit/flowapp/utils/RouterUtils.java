// Stand-in for the content-app framework (com.mappkit.flowapp, not available): opens URLs from push messages with an ACTION_VIEW intent when an activity handles it.
package com.mappkit.flowapp.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mappkit.flowapp.FlowApplication;

public class RouterUtils {
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    public static void navigation(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A target no activity handles (e.g. an unknown scheme) is dropped instead of crashing.
        if (intent.resolveActivity(FlowApplication.getContext().getPackageManager()) != null) {
            FlowApplication.getContext().startActivity(intent);
        }
    }
}
