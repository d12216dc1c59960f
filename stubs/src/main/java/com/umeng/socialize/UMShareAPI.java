// Stand-in for Umeng social UMShareAPI (not served): a plain sign-in giving this device's profile.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.mappkit.flowapp.utils.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_GET_PROFILE = 2;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (TextUtils.isEmpty(PlatformConfig.getKey(platform))) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("no app key for " + platform));
                return;
            }
            Map<String, String> data = new HashMap<>();
            // Umeng returns the platform user's real profile; this stub derives openid from an MD5
            // of platform name plus ANDROID_ID and gives the device model as name.
            data.put("openid", CommonUtils.encodeByMD5(platform.name() + androidId));
            data.put("name", Build.MODEL);
            data.put("iconurl", "");
            data.put("gender", "");
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        });
    }

    // No platform activity is started by this stand-in, so there is no result to take.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
