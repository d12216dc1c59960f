/*
 * Shows an eye-care settings dialog with two switches, a reminder interval and two HH:mm times,
 * each kept in preferences. The add-time switch and the interval picker drive WApplication's alarm
 * through stopAlarm and startAlarm. The ban switch sets WApplication.isOpenEyeShield, and the two
 * times are only stored. Each switch's selected state holds its current value, and opening or
 * closing also slides its row by 50 dp from where the row is, so open and close calls must
 * alternate to keep the rows in place. onCreate sizes the window and then calls initView,
 * initListener and initData in that order.
 */
package com.evtetor.wdeg.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.StringUtils;
import com.evtetor.wdeg.GlobalConstant;
import com.evtetor.wdeg.R;
import com.evtetor.wdeg.WApplication;
import com.mappkit.flowapp.utils.PreUtils;
import com.mappkit.flowapp.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * dialog 护眼提醒
 */
public class EyeShieldDialog extends AlertDialog implements View.OnClickListener {

    /**
     * The context given to the constructor, used for inflation, screen metrics, dp conversion and
     * the pickers.
     */
    private final Context mContext;
    /**
     * Selected means on; onClick reads this state, not the preferences, to decide which way to
     * flip.
     */
    private ImageView mBtnAddTimeSwitch, mBtnBanTimeSwitch;
    private RelativeLayout rlAddTime;
    private TextView tvAddTime;
    /**
     * Rows that slide by 50 dp when their switch changes.
     */
    private View mRlAddTimeSwitch, mRlBanTimeSwitch;
    private ImageView ivBack;
    private TextView tvBanTimeFirst, tvBanTimeSecond;

    public EyeShieldDialog(@NonNull Context context) {
        super(context, R.style.LoginDialog);
        mContext = context;
    }

    public EyeShieldDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected EyeShieldDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_eye_shield, null);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The same sizing as AddSleepAlarmDialog: a 720 x 1280 screen gives 553 x 1066 after
            // the cast.
            lp.width = (int) (ScreenUtils.getScreenWidth(mContext) / 1.3);
            lp.height = (int) (ScreenUtils.getScreenHeight(mContext) / 1.2);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        this.setCanceledOnTouchOutside(false);
        this.setContentView(view);
        initView(view);
        initListener();
        initData();
    }

    private void initView(View view) {
        mRlAddTimeSwitch = view.findViewById(R.id.rl_add_time_switch);
        mBtnAddTimeSwitch = view.findViewById(R.id.btn_add_time_switch);
        mRlBanTimeSwitch = view.findViewById(R.id.rl_ban_time_switch);
        mBtnBanTimeSwitch = view.findViewById(R.id.btn_ban_time_switch);
        ivBack = view.findViewById(R.id.iv_back);
        rlAddTime = view.findViewById(R.id.rl_add_time);
        tvAddTime = view.findViewById(R.id.tv_add_time);
        tvBanTimeFirst = view.findViewById(R.id.tv_bantime_first);
        tvBanTimeSecond = view.findViewById(R.id.tv_bantime_second);

    }

    private void initListener() {
        mBtnAddTimeSwitch.setOnClickListener(this);
        mBtnBanTimeSwitch.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvBanTimeFirst.setOnClickListener(this);
        tvBanTimeSecond.setOnClickListener(this);
        rlAddTime.setOnClickListener(this);
    }

    /**
     * Restores saved values into the views only: an add-time switch saved as on is shown selected
     * with its row raised, but no alarm is started here.
     */
    public void initData() {
        boolean switching = PreUtils.getBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_ADD_TIME_SWITCH, false);
        if (switching) {
            openAddTime();
        }
        boolean banSwitching = PreUtils.getBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_BAN_SWITCH, false);
        if (banSwitching) {
            openBanTime();
        }
        // Defaults apply when nothing has been saved: 30分钟 for the interval, 22:00 and 7:00 for
        // the two times. The 7:00 default has no leading zero, while a picked time would read
        // 07:00.
        String defAddTime = PreUtils.getString(GlobalConstant.SP_KEY_ALARM_TIME_COUNT_DOWN, "30分钟");
        tvAddTime.setText(defAddTime);

        String banTimeFirst = PreUtils.getString(GlobalConstant.SP_KEY_BAN_TIME_FIRST, "22:00");
        String banTimeSecond = PreUtils.getString(GlobalConstant.SP_KEY_BAN_TIME_SECOND, "7:00");

        tvBanTimeFirst.setText(banTimeFirst);
        tvBanTimeSecond.setText(banTimeSecond);


    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_time_switch) {
            // The button's selected state is the current on/off value. Because every click flips
            // it, open and close always alternate. The count-down follows the switch, as it does
            // on an interval change.
            WApplication.getInstance().stopAlarm();
            if (mBtnAddTimeSwitch.isSelected()) {
                PreUtils.putBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_ADD_TIME_SWITCH, false);
                closeAddTime();
            } else {
                PreUtils.putBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_ADD_TIME_SWITCH, true);
                openAddTime();
                WApplication.getInstance().startAlarm();
            }
        } else if (id == R.id.btn_ban_time_switch) {
            // The ban switch only sets the shared flag and the stored value; the alarm is neither
            // stopped nor restarted on this path.
            if (mBtnBanTimeSwitch.isSelected()) {
                WApplication.getInstance().isOpenEyeShield = false;
                PreUtils.putBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_BAN_SWITCH, false);
                closeBanTime();
            } else {
                WApplication.getInstance().isOpenEyeShield = true;
                PreUtils.putBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_BAN_SWITCH, true);
                openBanTime();
            }
        } else if (id == R.id.iv_back) {
            this.dismiss();
        } else if (id == R.id.rl_add_time) {
            setAddTime();
        } else if (id == R.id.tv_bantime_first) {
            // The target string decides which of the two fields the picked time goes to.
            selectTimeDialog("firstTime");
        } else if (id == R.id.tv_bantime_second) {
            selectTimeDialog("secondTime");
        }
    }

    private void closeAddTime() {
        mBtnAddTimeSwitch.setSelected(false);
        // translationYBy adds to the current offset: close moves the row down 50 dp and open moves
        // it up by the same amount, so one of each returns the row to where it began.
        mRlAddTimeSwitch.animate().translationYBy(ScreenUtils.dp2px(mContext, 50)).start();
    }

    private void openAddTime() {
        mBtnAddTimeSwitch.setSelected(true);
        mRlAddTimeSwitch.animate().translationYBy(-ScreenUtils.dp2px(mContext, 50)).start();

    }

    private void closeBanTime() {
        mBtnBanTimeSwitch.setSelected(false);
        mRlBanTimeSwitch.animate().translationYBy(ScreenUtils.dp2px(mContext, 50)).start();
    }


    private void openBanTime() {
        mBtnBanTimeSwitch.setSelected(true);
        mRlBanTimeSwitch.animate().translationYBy(-ScreenUtils.dp2px(mContext, 50)).start();

    }

    /**
     * Five fixed intervals. The chosen label itself, such as 1小时, is what gets stored, not a
     * number of minutes.
     */
    private void setAddTime() {
        List<String> options1Items = new ArrayList<>();
        options1Items.add("15分钟");
        options1Items.add("30分钟");
        options1Items.add("45分钟");
        options1Items.add("1小时");
        options1Items.add("2小时");

        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String oldTime = PreUtils.getString(GlobalConstant.SP_KEY_ALARM_TIME_COUNT_DOWN, "30分钟");
                // The old value is read before the new one overwrites it, so the comparison below
                // can see whether anything changed.
                String select = options1Items.get(options1);
                tvAddTime.setText(select);
                PreUtils.putString(GlobalConstant.SP_KEY_ALARM_TIME_COUNT_DOWN, select);
                // Picking the stored value again does nothing more. A new value, for example 30分钟
                // to 45分钟, restarts the alarm when the switch is saved as on, and only stops it
                // when the switch is off.
                if (!oldTime.equals(select)) {
                    // Reads the saved switch value; onClick writes it alongside the button state,
                    // so the two agree.
                    if (PreUtils.getBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_ADD_TIME_SWITCH, false)) {
                        WApplication.getInstance().stopAlarm();
                        WApplication.getInstance().startAlarm();
                    } else {
                        WApplication.getInstance().stopAlarm();
                    }
                }
            }
        }).isDialog(true).build();

        // The callback indexes options1Items by options1, so the picker has to be given this same
        // list.
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }


    private void selectTimeDialog(String target) {
        TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats as zero-padded 24-hour time, the form the stored times take once picked.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String time = simpleDateFormat.format(date);
                // Any target other than "firstTime" updates the second time.
                if (StringUtils.equals(target, "firstTime")) {
                    tvBanTimeFirst.setText(time);
                    PreUtils.putString(GlobalConstant.SP_KEY_BAN_TIME_FIRST, time);
                } else {
                    tvBanTimeSecond.setText(time);
                    PreUtils.putString(GlobalConstant.SP_KEY_BAN_TIME_SECOND, time);
                }

            }
        })
               .setType(new boolean[]{false, false, false, true, true, false})
               .isDialog(true)
               .build();
        pvTime.show();
    }


}
