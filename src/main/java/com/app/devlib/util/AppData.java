/*
 * Process-wide string that MqttBiz.open uses as the broker server URI.
 */
package com.app.devlib.util;

public class AppData {
    public static String appConf;
}
