package com.lzy.okgo;

import com.lzy.okgo.callback.FileCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Replacement for the OkGo download library, which no registry here serves: what UpdateVersion
 * calls, done on OkHttp 3.
 */
public class OkGo {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;

    private OkGo(String url) {
        this.url = url;
    }

    public static OkGo post(String url) {
        return new OkGo(url);
    }

    public void execute(FileCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
        client.newCall(request).enqueue(callback);
    }
}
