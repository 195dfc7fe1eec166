/*
 * Declares two Retrofit calls whose url, headers and query or body are all supplied per call; each
 * returns the raw ResponseBody for the caller to read.
 */
package com.talralin.ads.mediation.network.apiclient;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Retrofit service behind RetrofitClient.api(). Callers pass whole urls, so the base url is
 * never used.
 */
interface ApiService {

    @GET
    Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    /**
     * The RequestBody's own media type becomes the request's Content-Type header.
     */
    @POST
    Call<ResponseBody> postBody(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);
}
