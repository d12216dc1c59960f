// Stand-in for Android-PickerView TimePickerBuilder (not served): only the members this app calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    // year, month, day, hour, minute, second
    private boolean[] mType = {true, true, true, false, false, false};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        mType = type;
        return this;
    }

    // Android's pickers always show as dialogs.
    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mContext, mListener, mType);
    }
}
