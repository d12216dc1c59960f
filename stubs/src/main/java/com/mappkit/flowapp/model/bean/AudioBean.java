// Stand-in for the content-app framework (com.mappkit.flowapp, not available): audio source of an article.
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;

public class AudioBean implements Serializable {
    public String audioSrc;
}
