// Stand-in for the content-app framework (com.mappkit.flowapp, not available): API answer envelope {status, msg, data}; status 0 = ok.
package com.mappkit.flowapp.model.bean;

import java.io.Serializable;

public class ResultBean<T> implements Serializable {
    public int status;
    public String msg;
    public T data;
}
