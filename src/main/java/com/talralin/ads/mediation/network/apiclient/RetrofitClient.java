/*
 * Holds one Retrofit instance, built once when the class loads on an OkHttp client with short
 * timeouts. It hands out the ApiService used by NetworkServiceRetrofit.
 */
package com.talralin.ads.mediation.network.apiclient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

final class RetrofitClient {

    private static final String BASE = "https://www.mediation.example";

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE)
            .client(buildOkHttpClient())
            .build();

    /**
     * Each call makes a new service proxy from the shared Retrofit, so callers do not need to
     * cache it.
     */
    static ApiService api() {
        return retrofit.create(ApiService.class);
    }

    private static OkHttpClient buildOkHttpClient() {
        // A connect over 2 seconds, or a read or write over 4 seconds, fails the call. The first
        // interceptor passes each request on unchanged.
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(4, TimeUnit.SECONDS)
                .writeTimeout(4, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    return chain.proceed(original);
                });

        // Request logging is added only when the logging interceptor is on the classpath
        try {
            Class.forName("okhttp3.logging.HttpLoggingInterceptor");
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            // BASIC logs the request line and the response status, without headers or bodies.
            logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
            b.addInterceptor(logger);
        } catch (ClassNotFoundException ignore) {
        }

        return b.build();
    }
}
