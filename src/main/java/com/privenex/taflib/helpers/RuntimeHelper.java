package com.privenex.taflib.helpers;

public class RuntimeHelper {
    public static String TAG = "RuntimeHelper";

    public static boolean shouldCheckMiui() {
        return true;
    }
}
