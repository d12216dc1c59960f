// Stand-in for the content-app framework (com.mappkit.flowapp, not available): one row of the local cache table (data = JSON text of the bean).
package com.mappkit.flowapp.model.entity;

public class CacheDataEntity {
    private final String data;

    CacheDataEntity(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
