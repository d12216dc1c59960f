/*
 * Shows the parental-control settings screen: tags telling whether sleep alarms and eye protection
 * are on, a switch for playing video without Wi-Fi, and buttons to share the app, rate it in a
 * market app and open feedback. Views are bound in initView, filled from stored preferences in
 * initData, then wired to the single onClick in initListener, so that order must hold or the
 * listeners would be set on null fields. The alarm and eye-shield dialogs are opened with dismiss
 * listeners that re-read the stored state, so the tags catch up with whatever changed inside the
 * dialog.
 */
package com.evtetor.wdeg.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetor.wdeg.GlobalConstant;
import com.evtetor.wdeg.R;
import com.evtetor.wdeg.WApplication;
import com.evtetor.wdeg.ui.activity.FeedBackActivity;
import com.evtetor.wdeg.widget.AddSleepAlarmDialog;
import com.evtetor.wdeg.widget.EyeShieldDialog;
import com.mappkit.flowapp.ui.base.BaseFragment;
import com.mappkit.flowapp.utils.AppUtils;
import com.mappkit.flowapp.utils.GsonUtil;
import com.mappkit.flowapp.utils.PreUtils;
import com.mappkit.flowapp.utils.UmengCustomShareUtils;

import java.util.List;

/**
 * 家长控制
 */
public class ParentsControlFragment extends BaseFragment implements View.OnClickListener {
    private static final int REQUEST_CODE_EYESHIELD = 0x100;
    private static final int REQUEST_CODE_SLEEP_ALARM = 0x101;
    private View rlMeAlarm;
    private TextView tvSleepAlarmTag;
    private TextView tvEyeShieldTag;
    private View rlMeEyeshield;
    private ImageView switchNoWifiPlay;
    private ImageView ivShare;
    private ImageView ivEvaluate;
    private ImageView ivFeedBack;


    public static ParentsControlFragment getInstance() {
        return new ParentsControlFragment();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_parents_control;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        rlMeAlarm = rootView.findViewById(R.id.rl_me_alarm);
        tvSleepAlarmTag = rootView.findViewById(R.id.tv_sleep_alarm_tag);
        tvEyeShieldTag = rootView.findViewById(R.id.tv_eyeshield_tag);
        rlMeEyeshield = rootView.findViewById(R.id.rl_me_eyeshield);
        switchNoWifiPlay = rootView.findViewById(R.id.switch_no_wifi_play);
        ivShare = rootView.findViewById(R.id.iv_share);
        ivEvaluate = rootView.findViewById(R.id.iv_evaluate);
        ivFeedBack = rootView.findViewById(R.id.iv_feedback);


    }

    @Override
    public void initData() {
        super.initData();
        AppUtils.getVersionName(mActivity);
        // Refreshes both tags on first display, because updateSleepAlarmUI sets the eye-shield tag
        // too.
        updateSleepAlarmUI();
        // The switch's selected state is the only on-screen copy of the preference; a missing key
        // reads as false, so the switch starts off.
        switchNoWifiPlay.setSelected(PreUtils.getBoolean(GlobalConstant.SP_KEY_NO_WIFI_PLAY_VIDEO_SWITCH,
                false));
    }

    @Override
    public void initListener() {
        super.initListener();
        rlMeAlarm.setOnClickListener(this);
        rlMeEyeshield.setOnClickListener(this);
        switchNoWifiPlay.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivEvaluate.setOnClickListener(this);
        ivFeedBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_me_alarm) {
            AddSleepAlarmDialog dialog = new AddSleepAlarmDialog(mActivity);
            // Fires however the dialog closes, so the sleep tag is re-read even when the user
            // backs out without saving.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateSleepAlarmUI();
                }
            });
            dialog.show();
        } else if (id == R.id.rl_me_eyeshield) {
            // 护眼
            EyeShieldDialog eyeShieldDialog = new EyeShieldDialog(mActivity);
            // Re-reads the eye-shield state after the dialog closes, because the dialog itself
            // does not touch this fragment's tag.
            eyeShieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.e("wp", "onDismiss: ");
                    updateEyeShieldUI();
                }
            });
            eyeShieldDialog.show();
        } else if (id == R.id.switch_no_wifi_play) {
            // 开关
            if (switchNoWifiPlay.isSelected()) {
                // Flips the selected state and writes the same value to preferences, keeping the
                // view and the stored switch equal after every tap.
                switchNoWifiPlay.setSelected(false);
                PreUtils.putBoolean(GlobalConstant.SP_KEY_NO_WIFI_PLAY_VIDEO_SWITCH, false);
            } else {
                switchNoWifiPlay.setSelected(true);
                PreUtils.putBoolean(GlobalConstant.SP_KEY_NO_WIFI_PLAY_VIDEO_SWITCH, true);
            }
        } else if (id == R.id.iv_share) {
            // 分享
            String linkUrl = "http://app.share-host.example/kid/dist/page/down.html";
            String shareTitle = "为0-6岁宝宝必备，千万家长都在用的儿歌故事APP";
            String shareDescription = "海量儿歌、故事、动画、国学、绘本内容，全部免费";
            UmengCustomShareUtils umengWechatShareUtils = new UmengCustomShareUtils(false);
            umengWechatShareUtils.shareLink(
                    mActivity,
                    linkUrl,
                    shareTitle,
                    shareDescription,
                    R.mipmap.ic_launcher
            );
        } else if (id == R.id.iv_evaluate) {
            // 评价
            if (!AppUtils.hasAnyMarketInstalled(mActivity)) {
                // With no market app installed, the ACTION_VIEW intent would have no handler and
                // startActivity would throw, so the tap is ignored.
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Lets the market app open in its own task rather than on top of this app's back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.iv_feedback) {
            startActivity(new Intent(mActivity, FeedBackActivity.class));
        }


    }

    /**
     * Also updates the eye-shield tag, as updateEyeShieldUI does.
     */
    private void updateSleepAlarmUI() {
        // Shows the sleep tag as on if at least one stored alarm is switched on.
        if (checkSleepAlarm()) {
            tvSleepAlarmTag.setText("已开启");
        } else {
            tvSleepAlarmTag.setText("已关闭");
        }
        // 每次修改后检查护眼
        if (PreUtils.getBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_ADD_TIME_SWITCH, false)
                || WApplication.getInstance().isOpenEyeShield) {
            tvEyeShieldTag.setText("已开启");
        } else {
            tvEyeShieldTag.setText("已关闭");
        }

    }

    private void updateEyeShieldUI() {
        if (PreUtils.getBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_ADD_TIME_SWITCH, false)
                || WApplication.getInstance().isOpenEyeShield) {
            tvEyeShieldTag.setText("已开启");
        } else {
            tvEyeShieldTag.setText("已关闭");
        }
    }

    /**
     * Reads the sleep alarms stored as a JSON list and returns true at the first one whose isOpen
     * is set. An empty or missing string returns false without parsing, and a list where every
     * alarm is off, or an empty list, also returns false.
     */
    private boolean checkSleepAlarm() {
        String json = PreUtils.getString(GlobalConstant.SP_KEY_SLEEP_ALARM, "");
        if (!TextUtils.isEmpty(json)) {
            List<AddSleepAlarmDialog.SleepAlarm> listTmp = GsonUtil.JsonToList(json, AddSleepAlarmDialog.SleepAlarm.class);
            for (int i = 0; i < listTmp.size(); i++) {
                if (listTmp.get(i).isOpen) {// 当有一个选项开启则返回开启状态
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


}
