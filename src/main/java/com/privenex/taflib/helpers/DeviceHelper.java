package com.privenex.taflib.helpers;

public class DeviceHelper {
    public static String TAG = "DeviceHelper";

    /** No device is known to need the fallback of ending a task on a disabled "Force stop". */
    public static boolean isFallbackDevice() {
        return false;
    }
}
