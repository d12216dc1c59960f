// Stand-in for the content-app framework (com.mappkit.flowapp, not available): the signed-in user's baby info kept as JSON in prefs.
package com.mappkit.flowapp.utils;

import com.google.gson.Gson;
import com.mappkit.flowapp.model.bean.BabyInfoBean;

public class BabyInfoUtil {
    private static final String KEY = "sp_key_baby_info";

    /** The saved baby info, or null when none. */
    public static BabyInfoBean getBabyInfo() {
        String json = PreUtils.getString(KEY, "");
        return json.isEmpty() ? null : new Gson().fromJson(json, BabyInfoBean.class);
    }

    public static void saveBabyInfo(BabyInfoBean babyInfo) {
        PreUtils.putString(KEY, GsonUtil.GsonString(babyInfo));
    }

    public static void clearBabyInfo() {
        PreUtils.putString(KEY, "");
    }
}
