package com.privenex.taflib.helpers;

public class DeviceHelper {
    public static String TAG = "DeviceHelper";

    public static boolean isFallbackDevice() {
        return false;
    }
}
