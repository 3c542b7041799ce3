package com.app.devlib.biz;

/**
 * A server call's status, msg and data, on the main thread; status -1 when the call failed.
 */
public interface BizCallback<T> {
    void onResult(int status, String msg, T object);
}
