/*
 * Login result; AccountBiz saves expire to preferences on status 0.
 */
package com.app.devlib.models;

public class LoginBean {
    public long expire;
}
