/*
 * Enqueues the app-config and app-version requests; ApiRequest.enqueue unwraps each envelope and
 * hands status, message and data to the callback on the main thread.
 */
package com.app.devlib.biz;

import android.content.Context;

import com.app.devlib.models.AppConfigBean;
import com.app.devlib.models.AppVersionBean;
import com.app.devlib.util.retrofit.ApiRequest;

public class SystemBiz {

    public static void getAppConfig(Context context, BizCallback<AppConfigBean> callback) {
        ApiRequest.enqueue(ApiRequest.getInstace().getService().appConfig(), callback);
    }

    public static void appVersion(Context context, BizCallback<AppVersionBean> callback) {
        ApiRequest.enqueue(ApiRequest.getInstace().getService().appVersion(), callback);
    }
}
