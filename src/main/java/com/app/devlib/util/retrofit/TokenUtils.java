/*
 * Whole days from now until expire in epoch milliseconds, truncated toward zero.
 */
package com.app.devlib.util.retrofit;

public class TokenUtils {

    public static int checkIsExpire(long expire) {
        return (int) ((expire - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L));
    }
}
