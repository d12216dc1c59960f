/*
 * Shows a dialog that lists sleep alarms kept as a JSON list in preferences, lets the user add one
 * with an hour-and-minute picker, toggle one or delete one, and writes the list back when the
 * dialog is dismissed. onCreate sizes the window and then calls initView, initListener and
 * initData in that order, because initData fills the adapter that initView creates. The adapter's
 * data list is the state they share: the picker callback appends to it, the row clicks change or
 * remove entries, and dismiss saves it. Only a newly added alarm is passed to AlarmManagerUtil;
 * toggling and deleting change the list alone.
 */
package com.evtetor.wdeg.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtetor.wdeg.GlobalConstant;
import com.evtetor.wdeg.R;
import com.evtetor.wdeg.utils.AlarmManagerUtil;
import com.mappkit.flowapp.utils.GsonUtil;
import com.mappkit.flowapp.utils.PreUtils;
import com.mappkit.flowapp.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * dialog 设置睡眠闹钟
 */
public class AddSleepAlarmDialog extends AlertDialog implements View.OnClickListener {

    /**
     * The context given to the constructor, used for inflation, screen size, the picker and alarm
     * scheduling.
     */
    private final Context mContext;
    private ImageView ivBack;
    private RecyclerView rvSleepAlarm;
    private View btnAddAlarm;
    /**
     * Its data list is what the rows show and what dismiss saves.
     */
    private SleepAlarmAdapter mSleepAlarmAdapter;

    /**
     * Uses the LoginDialog style when no theme is given.
     */
    public AddSleepAlarmDialog(@NonNull Context context) {
        super(context, R.style.LoginDialog);
        mContext = context;
    }

    public AddSleepAlarmDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected AddSleepAlarmDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_sleep_alarm, null);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window size is a fraction of the screen, cut off by the int cast: on a 1080 x
            // 1920 screen, 1080 / 1.3 = 830.7 gives 830 and 1920 / 1.2 = 1600 gives 1600.
            lp.width = (int) (ScreenUtils.getScreenWidth(mContext) / 1.3);
            lp.height = (int) (ScreenUtils.getScreenHeight(mContext) / 1.2);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        // Taps outside do not close the dialog, so it closes through dismiss, which saves the
        // list.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(view);
        // The order matters: the listeners and the data both need the views and the adapter that
        // initView sets up.
        initView(view);
        initListener();
        initData();
    }

    private void initView(View view) {
        ivBack = view.findViewById(R.id.iv_back);
        rvSleepAlarm = view.findViewById(R.id.rv_sleep_alarm);
        btnAddAlarm = view.findViewById(R.id.btn_add_alarm);

        mSleepAlarmAdapter = new SleepAlarmAdapter();
        rvSleepAlarm.setAdapter(mSleepAlarmAdapter);
        rvSleepAlarm.setLayoutManager(new LinearLayoutManager(mContext));

        // Child clicks arrive here because convert registers iv_switch and ll_delete on each row.
        mSleepAlarmAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.iv_switch) {
                    SleepAlarm sleepAlarm = (SleepAlarm) adapter.getItem(position);
                    // Only the in-memory flag flips; it is saved with the rest of the list on
                    // dismiss.
                    sleepAlarm.isOpen = !sleepAlarm.isOpen;
                    adapter.notifyItemChanged(position);
                } else if (id == R.id.ll_delete) {
                    // Removing the last row hides the list; the picker callback shows it again
                    // when an alarm is added.
                    adapter.remove(position);
                    if (mSleepAlarmAdapter.getData().size() <= 0) {
                        rvSleepAlarm.setVisibility(View.GONE);
                    }
                }

            }
        });

    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        btnAddAlarm.setOnClickListener(this);
    }

    public void initData() {
        // The empty default, returned when nothing has been saved, skips parsing and leaves the
        // adapter empty.
        String sleepAlarmString = PreUtils.getString(GlobalConstant.SP_KEY_SLEEP_ALARM, "");
        if (!TextUtils.isEmpty(sleepAlarmString)) {
            List<SleepAlarm> sleepAlarms = GsonUtil.JsonToList(sleepAlarmString, SleepAlarm.class);
            mSleepAlarmAdapter.setNewData(sleepAlarms);
        }
        // Visibility follows the list size whether or not saved data existed.
        if (mSleepAlarmAdapter.getData().size() <= 0) {
            rvSleepAlarm.setVisibility(View.GONE);
        } else {
            rvSleepAlarm.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back closes through the overridden dismiss, so the list is saved.
        if (id == R.id.iv_back) {
            this.dismiss();
        } else if (id == R.id.btn_add_alarm) {
            selectAlarmTime();
        }
    }

    private void selectAlarmTime() {

        // The type flags enable only the hour and minute wheels, and isDialog shows the picker as
        // a dialog of its own.
        TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SleepAlarm sleepAlarm = new SleepAlarm();
                // HH:mm gives a zero-padded 24-hour time, for example 7:05 pm becomes "19:05",
                // which setClock then splits.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                sleepAlarm.alarmTime = simpleDateFormat.format(date);
                sleepAlarm.isOpen = true;
                // The alarm is appended with no check for an equal time, so the same time can
                // appear twice.
                mSleepAlarmAdapter.addData(sleepAlarm);
                setClock(sleepAlarm.alarmTime);
                rvSleepAlarm.setVisibility(View.VISIBLE);
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(true)
                .build();
        pvTime.show();
    }

    /**
     * Splits "19:05" at the colon into 19 and 5 for AlarmManagerUtil and uses the string's
     * hashCode as the id, so equal time strings give equal ids. A null or empty string schedules
     * nothing.
     */
    private void setClock(String time) {
        if (time != null && time.length() > 0) {
            String[] times = time.split(":");
            AlarmManagerUtil.setAlarm(mContext, 0, Integer.parseInt(times[0]), Integer.parseInt(times[1]), time.hashCode(), 0);
        }
    }


    @Override
    public void dismiss() {
        // super.dismiss runs first, and then the whole current list is written as JSON under
        // SP_KEY_SLEEP_ALARM, replacing what was stored; initData reads it back the next time.
        super.dismiss();
        // 保存数据到本地
        PreUtils.putString(GlobalConstant.SP_KEY_SLEEP_ALARM, GsonUtil.GsonString(mSleepAlarmAdapter.getData()));
    }

    /**
     * One list entry, holding an HH:mm string and an on/off flag; these two fields are what the
     * saved JSON holds.
     */
    public class SleepAlarm {
        public String alarmTime;
        public boolean isOpen; //true开启 ，false不开启、

    }

    class SleepAlarmAdapter extends BaseQuickAdapter<SleepAlarm, BaseViewHolder> {

        public SleepAlarmAdapter() {
            super(R.layout.recycle_item_sleep_alarm);
        }

        @Override
        protected void convert(BaseViewHolder helper, SleepAlarm item) {
            // Binds one row: the time text, a switch image that is selected when isOpen is true,
            // and the switch and delete views, registered so that their taps reach
            // onItemChildClick.
            helper.setText(R.id.tv_alarm_time, item.alarmTime);
            ImageView ivSwitch = helper.getView(R.id.iv_switch);
            ivSwitch.setSelected(item.isOpen);
            helper.addOnClickListener(R.id.iv_switch);
            helper.addOnClickListener(R.id.ll_delete);
        }
    }

}
