/*
 * Gives the flow framework this app's id, channel and WeChat and QQ keys through IAppModel. Each
 * value except the app id is read by getMetaData from a named entry in the manifest meta-data of
 * the app's own package. A missing entry or block gives null.
 */
package com.evtetor.wdeg.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.IAppModel;

public class AppModel implements IAppModel {

    @Override
    public String getAppId() {
        return FlowApplication.getContext().getPackageName();
    }

    @Override
    public String getChannelIdFromMeta(Context ctx) {
        // This uses the caller's context, while the key getters use the application context.
        return getMetaData(ctx, "UMENG_CHANNEL");
    }

    @Override
    public String getConfigWxAppKey() {
        return getMetaData(FlowApplication.getContext(), "WX_APP_KEY");
    }

    @Override
    public String getConfigWxAppSecret() {
        return getMetaData(FlowApplication.getContext(), "WX_APP_SECRET");
    }

    @Override
    public String getConfigQQAppKey() {
        return getMetaData(FlowApplication.getContext(), "QQ_APP_KEY");
    }

    @Override
    public String getConfigQQAppSecret() {
        return getMetaData(FlowApplication.getContext(), "QQ_APP_SECRET");
    }

    /**
     * Values that look like numbers are stored by the manifest parser as numbers, so they are
     * turned back into text; a missing value gives null.
     */
    private static String getMetaData(Context ctx, String key) {
        try {
            // The lookup runs again on each call with no caching. Without the GET_META_DATA flag
            // the metaData bundle comes back null.
            Bundle metaData = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
