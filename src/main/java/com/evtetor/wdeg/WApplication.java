/*
 * Application subclass that keeps the single instance, sets up routing, storage, downloads and
 * share platforms at start, and runs the parental-control alarms. Lifecycle callbacks keep the
 * resumed activity in mActivity, and every dialog is built on it, so show requests are dropped
 * when none is resumed. The countdown loops: startAlarm, timer timeout, showParentalControlDialog,
 * and on success back to startAlarm. SleepAlarmReceiver enters through showSleepAlarmDialog, whose
 * finish opens the same dialog in fixed mode. The timer and the sleep dialog check isShowing
 * before opening it, and each shown dialog pauses a playing video.
 */
package com.evtetor.wdeg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.evtetor.wdeg.model.AppModel;
import com.evtetor.wdeg.ui.activity.PlayVideoActivity;
import com.evtetor.wdeg.widget.CanResetTimer;
import com.evtetor.wdeg.widget.ParentalControDialog;
import com.evtetor.wdeg.widget.SleepAlarmDialog;
import com.evtetor.wdeg.widget.TimeUtil;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.download.DownloadUtils;
import com.mappkit.flowapp.model.IAppModel;
import com.mappkit.flowapp.utils.AppUtils;
import com.mappkit.flowapp.utils.PreUtils;
import com.mappkit.flowapp.utils.RouterUtils;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import org.litepal.LitePal;

public class WApplication extends FlowApplication {
    private static WApplication mWApplication;
    protected IAppModel appModel;
    /**
     * Starts from the stored ban switch; set to false when a TIME_INTERVAL dialog is shown.
     */
    public boolean isOpenEyeShield;
    private CanResetTimer mAlarmTimer;
    /**
     * True from the moment a parental dialog is shown until its success or giveUp callback runs.
     */
    private boolean isShowing;
    private ParentalControDialog mAlarmDialog;
    /**
     * Modes for showParentalControlDialog. Only COUNT_DOWN restarts the timer after success, and
     * only TIME_INTERVAL clears isOpenEyeShield.
     */
    public static int PARENTAL_CONTROL_MODE_COUNT_DOWN = 1;// 定时
    public static int PARENTAL_CONTROL_MODE_TIME_INTERVAL = 2;//分段
    public static int PARENTAL_CONTROL_MODE_TIME_FIXED = 3;//睡眠
    /**
     * Current activity or null: set on create and resume, cleared on pause.
     */
    private Context mActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mWApplication = this;
        isOpenEyeShield = PreUtils.getBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_BAN_SWITCH, false);
        DownloadUtils.init(getContext());
        // Reset to false on every process start, so this switch never survives a restart.
        PreUtils.putBoolean(GlobalConstant.SP_KEY_NO_WIFI_PLAY_VIDEO_SWITCH, false);
        //调试模式
        ARouter.openLog();
        ARouter.openDebug();
        ARouter.init(this);
        LitePal.initialize(this);
        initUm();
        bindActivity();
    }

    private void initUm() {
        // Uses the field, not getAppModel(), so appModel must already be set here, as by an
        // earlier getAppModel() call.
        PlatformConfig.setWeixin(appModel.getConfigWxAppKey(), appModel.getConfigWxAppSecret());
        PlatformConfig.setQQZone(appModel.getConfigQQAppKey(), appModel.getConfigQQAppSecret());
    }

    public static WApplication getInstance() {
        return mWApplication;
    }

    @Override
    public IAppModel getAppModel() {
        if (appModel == null)
            appModel = new AppModel();
        return appModel;
    }

    @Override
    protected void onUmengNotificationClick(Context context, UMessage msg) {
        super.onUmengNotificationClick(context, msg);
        String target = msg.extra.get("target");
        // Navigation happens only when the target extra passes isValidUrl; otherwise the click
        // gets only the base handling.
        if (RouterUtils.isValidUrl(target)) {
            RouterUtils.navigation(target);
        }
    }

    public void startAlarm() {
        // Local variable read from the add-time switch, separate from the isOpenEyeShield field.
        boolean isOpenEyeShield = PreUtils.getBoolean(GlobalConstant.SP_KEY_EYE_SHIELD_ADD_TIME_SWITCH, false);
        if (isOpenEyeShield) {
            // The stored string, or this default, is turned by TimeUtil.String2Time into the count
            // given as the timer's third argument.
            String timeStr = PreUtils.getString(GlobalConstant.SP_KEY_ALARM_TIME_COUNT_DOWN, "30\u5206\u949f");
            int time = TimeUtil.String2Time(timeStr);
            // Each call assigns a new timer to mAlarmTimer; an earlier one is ended only by
            // stopAlarm.
            mAlarmTimer = new CanResetTimer(1000, 1000, time);
            mAlarmTimer.setOnTimingListener(new CanResetTimer.OnTimingListener() {
                @Override
                public void onTimeout(CanResetTimer timer) {
                    // A timeout while any parental dialog is open shows nothing; if that open
                    // dialog is in TIME_FIXED mode, its success will not call startAlarm, so the
                    // countdown stays stopped.
                    if (!isShowing) {
                        showParentalControlDialog(PARENTAL_CONTROL_MODE_COUNT_DOWN);
                    }
                }
            });
            mAlarmTimer.start();
        }
    }

    public void showParentalControlDialog(int mode) {
        // The dialog needs the resumed activity as its context; mActivity is null between pause
        // and the next resume, and then nothing is shown and isShowing stays as it was.
        if (mActivity != null) {
            isShowing = true;
            mAlarmDialog = new ParentalControDialog(mActivity);
            // Success restarts the countdown only in COUNT_DOWN mode; giveUp only clears
            // isShowing, so the countdown stays stopped until startAlarm is called again.
            mAlarmDialog.setOnCalculateResultListener(new ParentalControDialog.CalculateResultListener() {
                @Override
                public void success() {
                    isShowing = false;
                    if (mode == PARENTAL_CONTROL_MODE_COUNT_DOWN) {
                        startAlarm();
                    }
                }

                @Override
                public void giveUp() {
                    isShowing = false;
                }
            });
            // Back presses and outside taps don't dismiss it, so they never leave isShowing stuck
            // at true.
            mAlarmDialog.setCancelable(false);
            mAlarmDialog.setCanceledOnTouchOutside(false);
            mAlarmDialog.show();
            stopMedia();
            if (mode == PARENTAL_CONTROL_MODE_TIME_INTERVAL) {
                isOpenEyeShield = false;
            }
        }
    }

    public void showSleepAlarmDialog() {
        // The sleep dialog does not set isShowing, so a countdown timeout can still open the
        // parental dialog on top of it.
        if (mActivity != null) {
            SleepAlarmDialog sleepAlarmDialog = new SleepAlarmDialog(mActivity);
            sleepAlarmDialog.setOnFinishListener(new SleepAlarmDialog.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (!isShowing) {
                        showParentalControlDialog(PARENTAL_CONTROL_MODE_TIME_FIXED);
                    }
                }
            });
            sleepAlarmDialog.show();
            stopMedia();
        }
    }

    private void stopMedia() {
        // Only a PlayVideoActivity in front is paused; a video playing under any other activity is
        // left alone.
        if (mActivity != null && mActivity instanceof PlayVideoActivity) {
            PlayVideoActivity playVideoActivity = (PlayVideoActivity) mActivity;
            VideoView videoView = playVideoActivity.getVideoView();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }


    public void stopAlarm() {
        // When the switch was off, startAlarm made no timer and this does nothing; the destroyed
        // timer stays referenced.
        if (mAlarmTimer != null) {
            mAlarmTimer.destroy();
        }
    }

    private void bindActivity() {
        // Callbacks are registered only when this process's name equals the package name; in any
        // other process mActivity stays null and no dialog is shown.
        if (getApplicationInfo().packageName.equals(AppUtils.getProcessName(WApplication.this, android.os.Process.myPid()))) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Switching from A to B runs A paused (null), B created (B), B resumed (B);
                    // going back runs B paused (null), A resumed (A).
                    mActivity = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    mActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    mActivity = null;
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }
}
