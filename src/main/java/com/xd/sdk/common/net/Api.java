/*
 * Hands out Retrofit service proxies and caches one Retrofit per base URL in a map that all its
 * getters share. The singleton's constructor initializes HostManager before any base URL is read.
 * Business services come from getXDBizService, which builds its client with a fixed interceptor
 * chain, while getService builds plain clients, optionally with a per-client timeout. The three
 * typed getters resolve their base URL once and keep the resulting proxy in a field.
 */
package com.xd.sdk.common.net;

import com.xd.sdk.common.net.config.ApiEndpoint;
import com.xd.sdk.common.net.interceptors.ChangeHostInterceptor;
import com.xd.sdk.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.sdk.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.sdk.common.net.interceptors.ServerTimeInterceptor;
import com.xd.sdk.common.net.service.CommonApi;
import com.xd.sdk.common.net.service.DBApiService;
import com.xd.sdk.common.net.service.IpApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <pre>
 *     from   : com.xd.sdk.common.net.Api.java
 *     desc   : 简单化接口Service的使用，对常用Service进行缓存
 * </pre>
 */
public final class Api {

    /**
     * getInstance reads this without locking, so volatile is needed for the double-checked
     * creation to publish a fully built instance.
     */
    private static volatile Api sInstance;
    // API 管理
    private final Map<String/*baseUrl*/, Retrofit> retrofitMap;
    private DBApiService mDBApiService;
    private CommonApi mCommonApiService;
    private IpApiService mIpApiService;

    private String getXDBizBaseUrl() {
        return HostManager.getInstance().getXDBaseUrl();
    }

    public static final int DEFINE_TIME_OUT_3_SECONDS = 3;

    private Api() {
        retrofitMap = new HashMap<>();
        HostManager.getInstance().init();
    }

    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    public CommonApi getCommonApiService() {
        // Created on first use only, so later changes to the base URL from HostManager don't
        // replace this cached proxy.
        if (mCommonApiService == null) {
            mCommonApiService = getXDBizService(CommonApi.class);
        }
        return mCommonApiService;
    }

    public DBApiService getDBApiService() {
        if (mDBApiService == null) {
            mDBApiService = getService(HostManager.getReplacedHost(ApiEndpoint.DB.getByRegionType()), DBApiService.class);
        }
        return mDBApiService;
    }

    public IpApiService getIpApiService() {
        if (mIpApiService == null) {
            // Uses 3-second connect, read and write timeouts, unless a client for the same base
            // URL was already cached without them.
            mIpApiService = getService(HostManager.getReplacedHost(ApiEndpoint.IP.getByRegionType()), IpApiService.class, DEFINE_TIME_OUT_3_SECONDS);
        }
        return mIpApiService;
    }

    public synchronized <T> T getService(String baseUrl, Class<T> service) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient.Builder okHttpClientBuilder = NetworkHelper.getOkHttpClientBuilder(null);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();

            retrofit = NetworkHelper.buildRetrofit(baseUrl, okHttpClient);
            retrofitMap.put(baseUrl, retrofit);
        }
        // Retrofit.create builds a new proxy on every call, so only the Retrofit and its
        // OkHttpClient are shared.
        return retrofit.create(service);
    }

    /**
     * <p>
     * 所有的 XDBiz（游戏后台Jun层服务接口）的请求地址都来自 {@link #getXDBizBaseUrl()} 方法返回的基础域名,
     * <p>
     * 所以此方法称为 "通用业务请求Service"
     *
     * @param service 服务描述接口类(Interface)
     * @param <T>     参数类型T
     * @return 返回<code>service class</code>类型对应的业务接口实现对象
     */
    public synchronized <T> T getXDBizService(Class<T> service) {
        // The cache key is whatever HostManager returns now. A changed base URL gets a fresh
        // Retrofit with its own chain, while the old one stays in the map.
        String baseUrl = getXDBizBaseUrl();
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {

            // 为游戏后台公用接口定义的拦截器链
            List<Interceptor> interceptors = new ArrayList<>();
            // Application interceptors run in the order they are added, after the logging
            // interceptor that NetworkHelper adds first.
            interceptors.add(new ChangeHostInterceptor());
            interceptors.add(new DynamicTimeoutInterceptor());
            interceptors.add(new CommonQueriesRewriteInterceptor());
            interceptors.add(new ServerTimeInterceptor());

            OkHttpClient.Builder okHttpClientBuilder = NetworkHelper.getOkHttpClientBuilder(interceptors);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();

            retrofit = NetworkHelper.buildRetrofit(baseUrl, okHttpClient);
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }

    public synchronized <T> T getService(String baseUrl, Class<T> service, int timeoutSeconds) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient.Builder okHttpClientBuilder = NetworkHelper.getOkHttpClientBuilder(null);
            // Zero or a negative value keeps the builder's default timeouts.
            if (timeoutSeconds > 0) {
                // 重新设置超时时间
                okHttpClientBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
            }
            OkHttpClient okHttpClient = okHttpClientBuilder.build();

            retrofit = NetworkHelper.buildRetrofit(baseUrl, okHttpClient);
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }
}
