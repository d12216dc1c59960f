// Stand-in for the content-app framework (com.mappkit.flowapp, not available): phone registration check result.
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable {
    public boolean isregister;
}
