/*
 * Posts username and password as a JSON map to the login endpoint; on status 0 with data it stores
 * expire under "expire" before passing status, message and data on.
 */
package com.app.devlib.biz;

import android.content.Context;

import com.app.devlib.models.LoginBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.retrofit.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class AccountBiz {

    public static void login(Context context, String username, String password, BizCallback<LoginBean> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        ApiRequest.enqueue(ApiRequest.getInstace().getService().login(body), (status, msg, object) -> {
            // Other statuses, including -1 and HTTP codes, skip saving; the callback runs in every
            // case.
            if (status == 0 && object != null) {
                SharedPrefUtils.saveLongData(context, "expire", object.expire);
            }
            callback.onResult(status, msg, object);
        });
    }
}
