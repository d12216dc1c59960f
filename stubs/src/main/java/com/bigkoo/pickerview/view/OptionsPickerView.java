// Stand-in for Android-PickerView OptionsPickerView (not served): a one-level list dialog.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private List<T> mItems = new ArrayList<>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setPicker(List<T> items) {
        mItems = items;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mItems.get(i));
        }
        // Selects as soon as a row is tapped; the library's picker waits for its confirm button.
        new AlertDialog.Builder(mContext)
                .setItems(labels, (dialog, which) -> mListener.onOptionsSelect(which, 0, 0, null))
                .show();
    }
}
