// Stand-in for the content-app framework (com.mappkit.flowapp, not available): application base with Retrofit/OkHttp setup and push click hook.
package com.mappkit.flowapp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mappkit.flowapp.api.ApiService;
import com.mappkit.flowapp.api.LoginApiService;
import com.mappkit.flowapp.model.IAppModel;
import com.mappkit.flowapp.utils.PreUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class FlowApplication extends Application {
    public static final String BASE_URL = "http://k.api-host.example/";
    private static FlowApplication sInstance;
    private static OkHttpClient sClient;
    private Retrofit mRetrofit;
    private ApiService mApiService;
    private LoginApiService mLoginApiService;

    public static FlowApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public abstract IAppModel getAppModel();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        getAppModel();
        PreUtils.init(this);
        PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                onUmengNotificationClick(context, msg);
            }
        });
    }

    protected void onUmengNotificationClick(Context context, UMessage msg) {
        Log.i("FlowApplication", "notification click: " + (msg == null ? null : msg.extra));
    }

    public static synchronized OkHttpClient httpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                HttpUrl target = remap(chain.request().url());
                return chain.proceed(chain.request().newBuilder().url(target).build());
            }).build();
        }
        return sClient;
    }

    /** The URL with scheme/host/port replaced by system property flowapp.api.host, when set. */
    public static String resolveUrl(String url) {
        if (url == null || apiHost() == null) return url;
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? url : remap(parsed).toString();
    }

    private static String apiHost() {
        String host = System.getProperty("flowapp.api.host");
        return host == null || host.isEmpty() ? null : host;
    }

    private static HttpUrl remap(HttpUrl url) {
        String host = apiHost();
        HttpUrl to = host == null ? null : HttpUrl.parse(host);
        if (to == null) return url;
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    private synchronized Retrofit retrofit() {
        if (mRetrofit == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(handler::post)
                    .build();
        }
        return mRetrofit;
    }

    public synchronized ApiService apiService() {
        if (mApiService == null) mApiService = retrofit().create(ApiService.class);
        return mApiService;
    }

    public synchronized LoginApiService getLoginApiService() {
        if (mLoginApiService == null) mLoginApiService = retrofit().create(LoginApiService.class);
        return mLoginApiService;
    }
}
