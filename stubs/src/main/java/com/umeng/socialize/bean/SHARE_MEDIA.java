// Stand-in for Umeng social SHARE_MEDIA (not served): only the members this app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ
}
