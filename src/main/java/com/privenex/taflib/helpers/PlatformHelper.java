package com.privenex.taflib.helpers;

import android.os.Build;

public class PlatformHelper {
    public static String TAG = "PlatformHelper";

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
