// Stand-in for the content-app framework (com.mappkit.flowapp, not available): baby profile (sex 1 boy, 2 girl; birthday epoch ms).
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;

public class BabyInfoBean implements Serializable {
    public String uid;
    public int sex;
    public String name;
    public long birthday;
}
