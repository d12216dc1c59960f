/*
 * On any broadcast, ignoring the intent's contents, asks the application to show the sleep alarm
 * dialog.
 */
package com.evtetor.wdeg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SleepAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WApplication.getInstance().showSleepAlarmDialog();
    }
}
