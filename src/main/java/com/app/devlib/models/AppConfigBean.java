/*
 * Data of the appConfig response; the tests put the broker URI into appConf.
 */
package com.app.devlib.models;

public class AppConfigBean {
    public String appConf;
}
