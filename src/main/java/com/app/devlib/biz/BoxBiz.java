/*
 * Thin wrappers that enqueue the box-list and system-state requests; ApiRequest.enqueue unwraps
 * each reply and calls back on the main thread.
 */
package com.app.devlib.biz;

import android.content.Context;

import com.app.devlib.models.BoxBean;
import com.app.devlib.models.SystemStateBean;
import com.app.devlib.util.retrofit.ApiRequest;

import java.util.List;

public class BoxBiz {

    public static void getBoxs(Context context, BizCallback<List<BoxBean>> callback) {
        ApiRequest.enqueue(ApiRequest.getInstace().getService().getBoxs(), callback);
    }

    public static void getSystemState(Context context, String deviceNo, BizCallback<SystemStateBean> callback) {
        // deviceNo is sent as the deviceNo query parameter.
        ApiRequest.enqueue(ApiRequest.getInstace().getService().getSystemState(deviceNo), callback);
    }
}
