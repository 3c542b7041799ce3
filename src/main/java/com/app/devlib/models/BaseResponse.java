/*
 * Envelope every ApiService call returns; ApiRequest.enqueue passes its three fields to callbacks.
 */
package com.app.devlib.models;

public class BaseResponse<T> {
    public int status;
    public String msg;
    public T data;
}
