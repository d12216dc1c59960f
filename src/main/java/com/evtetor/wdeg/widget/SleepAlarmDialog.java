/*
 * Shows a blocking alarm dialog that the back key and outside taps can't close; only its clear
 * button dismisses it and then calls the finish listener. The image is sized from the screen
 * height and the button from the image width.
 */
package com.evtetor.wdeg.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetor.wdeg.R;
import com.mappkit.flowapp.utils.ScreenUtils;

public class SleepAlarmDialog extends AlertDialog {

    private static final String TAG = "SleepAlarmDialog";
    private final Context mContext;
    private OnFinishListener mListener;
    private TextView tvClearLock;

    public SleepAlarmDialog(Context context) {
        super(context, R.style.SleepAlarmDialog);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sleep_alarm);
        initViews();
        initListener();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initListener() {
        tvClearLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is called with no null check, so setOnFinishListener must run
                // before the button can be tapped.
                mListener.onFinish();
            }
        });
    }

    private void initViews() {
        tvClearLock = findViewById(R.id.tv_clear_lock);
        ImageView ivSleepAlarm = findViewById(R.id.iv_sleep_alarm);

        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        ViewGroup.LayoutParams ivSleepAlarmLP = ivSleepAlarm.getLayoutParams();
        // On a 1920-pixel-high screen the image is 1280 high and 960 wide (3:4), and the button is
        // 576 wide and 144 high.
        int ivSleepAlarmHeight = (int) (screenHeight / 1.5);
        ivSleepAlarmLP.height = ivSleepAlarmHeight;
        int ivSleepAlarmWidth = ivSleepAlarmHeight * 3 / 4;
        ivSleepAlarmLP.width = ivSleepAlarmWidth;

        ViewGroup.LayoutParams tvClearLockLP = tvClearLock.getLayoutParams();
        int tvClearLockWidth = (int) (ivSleepAlarmWidth * 0.6);
        tvClearLockLP.width = tvClearLockWidth;
        tvClearLockLP.height = tvClearLockWidth / 4;
    }

    public void setOnFinishListener(OnFinishListener listener){
        this.mListener = listener;
    }

    public interface OnFinishListener{
        void onFinish();
    }
}
