// Stand-in for the content-app framework (com.mappkit.flowapp, not available): album of articles (field "artilces" spelled as served).
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;
import java.util.List;

public class AlbumBean implements Serializable {
    public long id;
    public String title;
    public String cover;
    public String description;
    public List<ArticleBean> artilces;
}
