/*
 * Creates the OkHttpClient builders and Retrofit instances that Api caches. Each client starts
 * with a logging interceptor and an event listener factory, and caller interceptors are appended
 * after them. Each Retrofit parses responses with the shared Gson instance or as scalars and
 * returns RxJava 2 types.
 */
package com.xd.sdk.common.net;

import androidx.annotation.NonNull;

import com.xd.sdk.common.net.converter.GsonConverterFactory;
import com.xd.sdk.common.net.interceptors.HttpEventListener;
import com.xd.sdk.common.net.interceptors.HttpLoggingInterceptor;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.GsonUtils;

import java.util.List;

import okhttp3.Interceptor;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * <pre>
 *     from   : com.xd.sdk.common.net.NetworkHelper.java
 *     desc   : 网络辅助类
 * </pre>
 */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    @NonNull
    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        // Retrofit tries converter factories in the order added, so the Gson factory gets the
        // first chance at each type before ScalarsConverterFactory.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    @NonNull
    public static OkHttpClient.Builder getOkHttpClientBuilder(List<Interceptor> interceptors) {

        // Bodies are logged only when EnvHelper reports debuggable logging; otherwise the level is
        // NONE.
        OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(
                        new HttpLoggingInterceptor()
                                .setLevel(
                                        EnvHelper.isLogDebuggable() ? HttpLoggingInterceptor.Level.BODY :
                                                HttpLoggingInterceptor.Level.NONE
                                )
                )
                .eventListenerFactory(HttpEventListener.FACTORY);

        // A null or empty list leaves just the logging interceptor. Added interceptors run after
        // it, in list order.
        if (interceptors != null && !interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                okhttpClientBuilder.addInterceptor(interceptor);
            }
        }

        return okhttpClientBuilder;

    }

}
