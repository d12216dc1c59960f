// Stand-in for the content-app framework (com.mappkit.flowapp, not available): one row of the local cache table (data = JSON text of the bean).
package com.mappkit.flowapp.model.entity;

public class CacheDataEntity {
    private final String key;
    private final String cacheName;
    private final String data;
    private final long time;

    CacheDataEntity(String key, String cacheName, String data, long time) {
        this.key = key;
        this.cacheName = cacheName;
        this.data = data;
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public String getCacheName() {
        return cacheName;
    }

    public String getData() {
        return data;
    }

    public long getTime() {
        return time;
    }
}
