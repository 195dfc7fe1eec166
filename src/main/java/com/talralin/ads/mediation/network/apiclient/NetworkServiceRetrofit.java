/*
 * Sends HTTP GET and form-encoded POST requests through the shared Retrofit service and reports
 * each outcome to an Android Handler as a Message. A success carries what 200 with the response
 * text as obj. An empty URL, a non-200 status, a network error, a body-read exception or a thrown
 * setup exception or Error each send what -1 with no payload. The POST body is built through the
 * reflective OkHttp lookups in mediaType and requestBody, and their IllegalStateException ends in
 * the same failure message. Results from the enqueued call arrive later, while early failures are
 * sent before get or post returns.
 */
package com.talralin.ads.mediation.network.apiclient;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talralin.ads.mediation.MediationSDK;
import com.talralin.util.ADXLogUtil;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkServiceRetrofit {

    public static final String TAG = "NetworkServiceRetrofit";

    /**
     * A null handler makes both notifiers do nothing, so a caller may pass null and ignore the
     * result. obj holds the body only on success.
     */
    private void notifySuccess(Handler handler, String body) {
        if (handler == null) return;
        handler.sendMessage(Message.obtain(handler, 200, body));
    }

    private void notifyFailure(Handler handler) {
        if (handler == null) return;
        handler.sendMessage(Message.obtain(handler, -1));
    }

    // The OkHttp factory methods are looked up reflectively so that differing OkHttp versions work
    private MediaType mediaType(String type) {
        try {
            // The static MediaType.get(String) is tried first. Any reflective failure, including
            // one thrown inside it, falls through to parse.
            Method m = MediaType.class.getMethod("get", String.class);
            return (MediaType) m.invoke(null, type);
        } catch (ReflectiveOperationException ignore) {
        }
        try {
            Method m = MediaType.class.getMethod("parse", String.class);
            return (MediaType) m.invoke(null, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No MediaType.get/parse available in this OkHttp", e);
        }
    }

    /**
     * Tries create(MediaType, byte[]) first and, only if that signature does not exist,
     * create(byte[], MediaType). If the first signature exists but invoking it fails, no fallback
     * is tried. The failure becomes an IllegalStateException, which the outer catch in post turns
     * into a failure message.
     */
    private RequestBody requestBody(byte[] bytes, MediaType mt) {
        try {
            Method m = RequestBody.class.getMethod("create", MediaType.class, byte[].class);
            return (RequestBody) m.invoke(null, mt, bytes);
        } catch (NoSuchMethodException ignore) {
            try {
                Method m = RequestBody.class.getMethod("create", byte[].class, MediaType.class);
                return (RequestBody) m.invoke(null, bytes, mt);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No compatible RequestBody.create(...) found", e);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to invoke RequestBody.create reflectively", e);
        }
    }

    public void get(String url, Handler handler) {
        try {
            if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                ADXLogUtil.d(TAG, "[GET]" + "<<start>>" + url);
            }

            // A null or empty URL fails at once, with no network call.
            if (TextUtils.isEmpty(url)) {
                notifyFailure(handler);
                return;
            }

            RetrofitClient.api()
                    .get(url, Collections.emptyMap(), Collections.emptyMap())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Only status 200 counts as success, so another 2xx status such as
                                // 204 is reported as failure. A null body becomes an empty string,
                                // so a success always carries a non-null String. An exception
                                // while reading the body falls to the catch below.
                                if (response.code() == 200) {
                                    String responseBody = "";
                                    if (response.body() != null) {
                                        responseBody = response.body().string();
                                    }
                                    if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                                        ADXLogUtil.d(TAG, "[GET]" + "<<finish>>" + url + "<<response>>" + response);
                                    }
                                    notifySuccess(handler, responseBody);
                                } else {
                                    if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                                        ADXLogUtil.d(TAG, "[GET]" + "<<finish>>" + url + "<<code>>" + response.code());
                                    }
                                    notifyFailure(handler);
                                }
                            } catch (Exception e) {
                                if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                                    ADXLogUtil.e(TAG, e);
                                }
                                notifyFailure(handler);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                                ADXLogUtil.e(TAG, "[GET]" + "<<finish>>" + url + " -> error", t);
                            }
                            notifyFailure(handler);
                        }
                    });

        } catch (Exception e) {
            if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                ADXLogUtil.e(TAG, "[GET]" + url + " -> Exception", e);
            }
            notifyFailure(handler);

        } catch (Error e) {
            if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                ADXLogUtil.e(TAG, "[GET]" + url + " -> Error", e);
            }
            notifyFailure(handler);
        }
    }

    public void post(String url, String param, Handler handler) {
        try {
            if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                ADXLogUtil.d(TAG, "[POST]" + "<<start>>" + url);
            }

            if (TextUtils.isEmpty(url)) {
                notifyFailure(handler);
                return;
            }

            // A null param is sent as an empty body. form is a separate variable because param is
            // reassigned, and the callbacks need a variable they can capture for logging.
            if (param == null) {
                param = "";
            }
            String form = param;
            // The body is the UTF-8 bytes of a form string that is already encoded, with no
            // escaping applied here; e.g. "a=1&b=2" becomes 7 bytes.
            byte[] formBytes = form.getBytes(StandardCharsets.UTF_8);
            MediaType formMediaType = mediaType("application/x-www-form-urlencoded; charset=utf-8");
            RequestBody body = requestBody(formBytes, formMediaType);

            RetrofitClient.api()
                    .postBody(url, Collections.emptyMap(), body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.code() == 200) {
                                    String responseBody = "";
                                    if (response.body() != null) {
                                        responseBody = response.body().string();
                                    }
                                    if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                                        ADXLogUtil.d(TAG, "[POST]" + "<<finish>>" + url + "<<param>>" + form + "<<response>>" + responseBody);
                                    }
                                    notifySuccess(handler, responseBody);
                                } else {
                                    if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                                        ADXLogUtil.d(TAG, "[POST]" + "<<finish>>" + url + "<<param>>" + form + "<<code>>" + response.code());
                                    }
                                    notifyFailure(handler);
                                }
                            } catch (Exception e) {
                                if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                                    ADXLogUtil.e(TAG, e);
                                }
                                notifyFailure(handler);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Transport failures, including the client timeouts, land here, and
                            // the sent form is logged with them.
                            if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                                ADXLogUtil.e(TAG, "[POST]" + "<<finish>>" + url + "<<param>>" + form + " -> error", t);
                            }
                            notifyFailure(handler);
                        }
                    });

        } catch (Exception e) {
            if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                ADXLogUtil.e(TAG, "[POST]" + url + "<<param>>" + param + " -> Exception", e);
            }
            notifyFailure(handler);

        } catch (Error e) {
            if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                ADXLogUtil.e(TAG, "[POST]" + url + "<<param>>" + param + " -> Error", e);
            }
            notifyFailure(handler);
        }
    }
}
