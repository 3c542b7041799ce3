/*
 * Data that Gson fills from the appVersion response's data object.
 */
package com.app.devlib.models;

public class AppVersionBean {
    public int number;
    public String msg;
    public String downloadUrl;
}
