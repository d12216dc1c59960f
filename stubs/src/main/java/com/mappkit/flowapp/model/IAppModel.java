// Stand-in for the content-app framework (com.mappkit.flowapp, not available): per-app configuration the framework reads.
package com.mappkit.flowapp.model;

import android.content.Context;

public interface IAppModel {
    String getAppId();

    String getChannelIdFromMeta(Context ctx);

    String getConfigWxAppKey();

    String getConfigWxAppSecret();

    String getConfigQQAppKey();

    String getConfigQQAppSecret();
}
