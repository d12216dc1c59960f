// Stand-in for the content-app framework (com.mappkit.flowapp, not available): Retrofit interface for content and app endpoints.
package com.mappkit.flowapp.api;

import com.mappkit.flowapp.model.bean.AlbumBean;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.model.bean.VersionBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<ResultBean<List<CardBean>>> getCards(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<ResultBean<AlbumBean>> getAlbum(@Url String url, @QueryMap Map<String, String> params);

    @GET("api/v1/version")
    Call<ResultBean<VersionBean>> checkVersion(@Query("app_id") String appId);

    @FormUrlEncoded
    @POST("api/v1/feedback")
    Call<ResultBean<Object>> sendFeedBack(@Field("app_id") String appId, @Field("content") String content,
                                          @Field("contact") String contact);
}
