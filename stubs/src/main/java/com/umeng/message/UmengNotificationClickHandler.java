// Stand-in for Umeng push UmengNotificationClickHandler (not served): only the members this app calls.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    // Overridden by the receiver of custom actions.
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
