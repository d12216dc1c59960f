// Stand-in for Android-PickerView TimePickerView (not served): Android's time or date picker dialog.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        mContext = context;
        mListener = listener;
        mType = type;
    }

    // Hour/minute without a date: today at the chosen time; otherwise the chosen date at 00:00.
    public void show() {
        Calendar now = Calendar.getInstance();
        // The library shows all enabled fields in one wheel picker; this stub shows either a time
        // or a date dialog, and passes null as the view.
        boolean timeOnly = !mType[0] && !mType[1] && !mType[2] && (mType[3] || mType[4]);
        if (timeOnly) {
            new TimePickerDialog(mContext, (view, hour, minute) -> {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                mListener.onTimeSelect(c.getTime(), null);
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        } else {
            new DatePickerDialog(mContext, (view, year, month, day) -> {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year, month, day);
                mListener.onTimeSelect(c.getTime(), null);
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        }
    }
}
