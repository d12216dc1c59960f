// Stand-in for the content-app framework (com.mappkit.flowapp, not available): latest app version info from the server.
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {
    public int versionCode;
    public String versionName;
    public String url;
    public String content;
}
