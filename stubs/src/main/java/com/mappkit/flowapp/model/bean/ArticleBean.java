// Stand-in for the content-app framework (com.mappkit.flowapp, not available): one content item (video/audio).
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleBean implements Serializable {
    public long id;
    public String title;
    public String cover;
    public String articleType;
    public long albumId;
    public List<VideoBean> videos;
    public List<AudioBean> audios;
}
