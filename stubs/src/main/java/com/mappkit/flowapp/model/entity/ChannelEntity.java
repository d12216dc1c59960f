// Stand-in for the content-app framework (com.mappkit.flowapp, not available): one channel of a tab (title, type, url) from the app config.
package com.mappkit.flowapp.model.entity;

import java.io.Serializable;

public class ChannelEntity implements Serializable {
    public static final String TYPE_API = "api";
    public static final String TYPE_CARD_API = "card_api";

    private String type;
    private String url;
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
