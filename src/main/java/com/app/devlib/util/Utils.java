/*
 * Returns the app's version code, or 0 when the package lookup fails, and converts dip to pixels.
 */
package com.app.devlib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    public static int obtainVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 rounds to nearest: 10.3 dip at density 2.0 gives 20.6 + 0.5 = 21.1, truncated
        // to 21.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
