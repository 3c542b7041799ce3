/*
 * Builds the Retrofit service once in init and funnels calls through enqueue, which unwraps the
 * response envelope into a BizCallback. init must run before getService, which otherwise returns
 * null; callbacks run on the main thread.
 */
package com.app.devlib.util.retrofit;

import android.content.Context;
import android.os.Handler;

import com.app.devlib.biz.BizCallback;
import com.app.devlib.models.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRequest {
    public static String username;
    public static String password;
    private static final ApiRequest instance = new ApiRequest();
    private ApiService service;

    public static ApiRequest getInstace() {
        return instance;
    }

    /**
     * The system property "api.base", when set, replaces baseUrl.
     */
    public void init(Context context, String baseUrl) {
        Handler mainHandler = new Handler(context.getMainLooper());
        // The api.base system property wins over baseUrl, which Retrofit needs to end in a slash;
        // the callback executor posts each result to the main looper.
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }

    public ApiService getService() {
        return service;
    }

    public static <T> void enqueue(Call<BaseResponse<T>> call, BizCallback<T> callback) {
        call.enqueue(new Callback<BaseResponse<T>>() {
            @Override
            public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
                BaseResponse<T> body = response.body();
                // No body, as on a non-2xx reply, reports the HTTP code and reason, e.g. 404 and
                // Not Found, with null data.
                if (body == null) {
                    callback.onResult(response.code(), response.message(), null);
                } else {
                    callback.onResult(body.status, body.msg, body.data);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
                // Network and parse failures report -1 with the exception message.
                callback.onResult(-1, t.getMessage(), null);
            }
        });
    }
}
