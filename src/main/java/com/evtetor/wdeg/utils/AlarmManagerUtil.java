package com.evtetor.wdeg.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evtetor.wdeg.SleepAlarmReceiver;

import java.util.Calendar;

public class AlarmManagerUtil {

    /**
     * Fires at the next hour:minute, today if still ahead, else tomorrow. One-shot: flag 0
     * is the only value called, and week is not used (callers pass 0). id is the request code,
     * so the same id replaces its alarm.
     */
    public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent pi = PendingIntent.getBroadcast(context, id, new Intent(context, SleepAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }
}
