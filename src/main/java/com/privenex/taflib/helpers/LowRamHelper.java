/*
 * Reports whether the system flags this device as low-RAM, returning false before KitKat, where
 * isLowRamDevice does not exist.
 */
package com.privenex.taflib.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class LowRamHelper {
    public static boolean isLowRamDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am.isLowRamDevice();
        }
        return false;
    }
}
