package com.privenex.taflib.helpers;

public class RuntimeHelper {
    public static String TAG = "RuntimeHelper";

    /** MIUI is looked for on every start. */
    public static boolean shouldCheckMiui() {
        return true;
    }
}
