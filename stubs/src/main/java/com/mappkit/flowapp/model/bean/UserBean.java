// Stand-in for the content-app framework (com.mappkit.flowapp, not available): signed-in user.
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    public String uid;
    public String name;
    public String phone;
    public String iconUrl;
}
