/*
 * Holds process-wide screen size and the selected box's device number in static fields;
 * getScreenSize must run before anything scales by width or height, which otherwise read 0.
 */
package com.app.devlib.app;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

public class App extends Application {
    public static int width;
    public static int height;
    public static int physicalHeight;
    public static String selectBoxDeviceNo;

    public static void getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        physicalHeight = dm.heightPixels;
    }
}
