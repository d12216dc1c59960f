// Stand-in for Umeng push PushAgent (not served): only the members this app calls.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static PushAgent sInstance;
    private final Context mContext;
    private UmengNotificationClickHandler mClickHandler;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    // What the push service does when the user taps a notification.
    public void clickNotification(UMessage msg) {
        if (mClickHandler != null) {
            mClickHandler.handleMessage(mContext, msg);
        }
    }
}
