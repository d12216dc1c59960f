// Stand-in for the content-app framework (com.mappkit.flowapp, not available): video source of an article.
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {
    public String videoSrc;
}
