/*
 * Splash screen that shows a channel-specific icon, then after two seconds opens MainActivity and
 * closes itself without an exit animation.
 */
package com.evtetor.wdeg;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.mappkit.flowapp.ui.activity.SplashActivity;
import com.mappkit.flowapp.utils.StatusBarUtil;

public class WSplashActivity extends SplashActivity {
    protected ImageView mSplashBanner, mSplashChannel;

    @Override
    protected int getContentViewId() {
        StatusBarUtil.hideBottomUIMenu(this);
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        super.initView();
        mSplashBanner = findViewById(R.id.iv_splash_banner);
        mSplashChannel = findViewById(R.id.iv_splash_channel);
        initIconBanner();
    }

    protected void initIconBanner() {
        String channelId = WApplication.getInstance().getAppModel().getChannelIdFromMeta(this);
        // The channel id is appended to the image name, so channel "abc" looks up mipmap
        // "ic_splash_icon_banner_abc"; with no such image, getIdentifier returns 0 and the
        // layout's image stays.
        int resId = getResource("ic_splash_icon_banner_" + channelId);
        if (resId != 0) {
            mSplashChannel.setImageResource(resId);
        }
        // The banner view is hidden whatever the channel.
        mSplashBanner.setVisibility(View.GONE);
    }

    //     启动下一个界面Intent
    @Override
    protected void onStartActivity() {
        // Waits 2000 ms, opens MainActivity, then finishes so back does not return to the splash.
        // A splash the user already closed with back opens nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                onStartMainActivity();
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onStartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    @Override
    public void finish() {
        // Zero for both animations turns off the transition for this close.
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.hideBottomUIMenu(this);
    }

    public int getResource(String imageName) {
        // Looks up by name in this package's mipmap resources and returns 0 when none matches.
        return getResources().getIdentifier(imageName, "mipmap", getBaseContext().getPackageName());
    }
}
