// Stand-in for Umeng social PlatformConfig (not served): only the members this app calls.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    // Only the app key is read (by the sign-in stand-in); secrets are not needed here.
    private static final Map<SHARE_MEDIA, String> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String key, String secret) {
        KEYS.put(SHARE_MEDIA.WEIXIN, key);
    }

    public static void setQQZone(String key, String secret) {
        KEYS.put(SHARE_MEDIA.QQ, key);
    }

    public static String getKey(SHARE_MEDIA platform) {
        return KEYS.get(platform);
    }
}
