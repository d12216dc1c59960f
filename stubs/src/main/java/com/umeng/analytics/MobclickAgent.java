// Stand-in for Umeng analytics MobclickAgent (not served): only the members this app calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobclickAgent", "event " + eventId + ": " + label);
    }
}
