package com.privenex.taflib.helpers;

import android.os.Build;

public class PlatformHelper {
    public static String TAG = "PlatformHelper";

    /** App state tracking needs the package-usage APIs of Lollipop and later. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
