/*
 * Retrofit endpoint declarations, resolved against the base URL set in ApiRequest.init; each
 * returns the BaseResponse envelope around its data type.
 */
package com.app.devlib.util.retrofit;

import com.app.devlib.models.AppConfigBean;
import com.app.devlib.models.AppVersionBean;
import com.app.devlib.models.BaseResponse;
import com.app.devlib.models.BoxBean;
import com.app.devlib.models.LoginBean;
import com.app.devlib.models.SystemStateBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Gson serialises the map as the JSON request body.
     */
    @POST("login")
    Call<BaseResponse<LoginBean>> login(@Body Map<String, String> body);

    @GET("boxs")
    Call<BaseResponse<List<BoxBean>>> getBoxs();

    /**
     * deviceNo goes into the query string, e.g. systemState?deviceNo=A1.
     */
    @GET("systemState")
    Call<BaseResponse<SystemStateBean>> getSystemState(@Query("deviceNo") String deviceNo);

    @GET("appVersion")
    Call<BaseResponse<AppVersionBean>> appVersion();

    @GET("appConfig")
    Call<BaseResponse<AppConfigBean>> appConfig();
}
