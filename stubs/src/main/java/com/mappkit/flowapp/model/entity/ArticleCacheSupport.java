// Stand-in for the content-app framework (com.mappkit.flowapp, not available): download/history/favorite cache of albums and articles in SQLite.
package com.mappkit.flowapp.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.mappkit.flowapp.model.bean.AlbumBean;
import com.mappkit.flowapp.model.bean.ArticleBean;

import org.litepal.LitePal;
import org.litepal.crud.async.FindMultiExecutor;

import java.util.ArrayList;
import java.util.List;

public class ArticleCacheSupport {
    public static final String CACHE_TYPE_DOWNLOAD = "download";
    public static final String CACHE_TYPE_HISTORY = "history";
    public static final String CACHE_TYPE_FAVORITE = "favorite";
    public static final String DATA_TYPE_ARTICLE = "article";
    public static final String DATA_TYPE_ALBUM = "album";

    private static final Gson GSON = new Gson();
    private static final String COLUMNS = "SELECT data FROM cache_data ";

    private static SQLiteDatabase db() {
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_data(key TEXT PRIMARY KEY, cache_name TEXT, data TEXT, time INTEGER)");
        return db;
    }

    public static String computeCacheName(String cacheType, String dataType, String articleType) {
        return cacheType + "_" + dataType + "_" + articleType;
    }

    /** cacheName + "_" + id of an AlbumBean/ArticleBean; null for other objects. */
    public static String computeKey(String cacheName, Object bean) {
        if (bean instanceof AlbumBean) return cacheName + "_" + ((AlbumBean) bean).id;
        if (bean instanceof ArticleBean) return cacheName + "_" + ((ArticleBean) bean).id;
        return null;
    }

    /** Inserts or replaces the bean's row; the new time moves it to the front. */
    public static void save(String cacheName, Object bean) {
        db().execSQL("INSERT OR REPLACE INTO cache_data(key, cache_name, data, time) VALUES(?, ?, ?, ?)",
                new Object[]{computeKey(cacheName, bean), cacheName, GSON.toJson(bean), System.currentTimeMillis()});
    }

    public static CacheDataEntity find(String key) {
        List<CacheDataEntity> rows = query("WHERE key = ?", key);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static void delete(String key) {
        db().delete("cache_data", "key = ?", new String[]{key});
    }

    /** Rows of the cache, newest first, delivered on the main thread. */
    public static FindMultiExecutor findAsync(String cacheName) {
        return new FindMultiExecutor(() -> query("WHERE cache_name = ? ORDER BY time DESC, rowid DESC", cacheName));
    }

    private static List<CacheDataEntity> query(String where, String arg) {
        List<CacheDataEntity> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery(COLUMNS + where, new String[]{arg})) {
            while (c.moveToNext()) {
                rows.add(new CacheDataEntity(c.getString(0)));
            }
        }
        return rows;
    }

    public static AlbumBean parseAlbumBean(String json) {
        return GSON.fromJson(json, AlbumBean.class);
    }

    public static ArticleBean parseArticleBean(String json) {
        return GSON.fromJson(json, ArticleBean.class);
    }
}
