// Stand-in for the content-app framework (com.mappkit.flowapp, not available): short toast on the application context.
package com.mappkit.flowapp.utils;

import android.widget.Toast;

import com.mappkit.flowapp.FlowApplication;

public class ToastUtils {
    public static void showToast(String msg) {
        Toast.makeText(FlowApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
