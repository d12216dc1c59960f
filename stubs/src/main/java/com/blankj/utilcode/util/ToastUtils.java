// Stand-in for utilcode ToastUtils (served only for AndroidX): only the members this app calls.
package com.blankj.utilcode.util;

import android.widget.Toast;

import com.mappkit.flowapp.FlowApplication;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(CharSequence text) {
        Toast.makeText(FlowApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
