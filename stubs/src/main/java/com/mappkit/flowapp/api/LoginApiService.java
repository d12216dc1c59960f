// Stand-in for the content-app framework (com.mappkit.flowapp, not available): Retrofit interface for user and baby-info endpoints.
package com.mappkit.flowapp.api;

import com.mappkit.flowapp.model.bean.BabyInfoBean;
import com.mappkit.flowapp.model.bean.RegisterBean;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.model.bean.UserBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApiService {
    @FormUrlEncoded
    @POST("api/v1/user/baby/query")
    Call<ResultBean<BabyInfoBean>> queryBabyInfo(@FieldMap Map<String, String> params);

    @POST("api/v1/user/baby/update")
    Call<ResultBean<BabyInfoBean>> updateBabyInfo(@Body BabyInfoBean babyInfo);

    @FormUrlEncoded
    @POST("api/v1/user/phone")
    Call<ResultBean<UserBean>> loginByPhone(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/v1/user/wx")
    Call<ResultBean<UserBean>> loginByWx(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/v1/user/qq")
    Call<ResultBean<UserBean>> loginByQQ(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/v1/user/check")
    Call<ResultBean<RegisterBean>> checkPhoneIsRegister(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/v1/user/code")
    Call<ResultBean<Object>> getPhoneCode(@FieldMap Map<String, String> params);
}
