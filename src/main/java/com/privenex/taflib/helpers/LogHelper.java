package com.privenex.taflib.helpers;

import android.util.Log;

import state.StateHolder;

public class LogHelper {
    public static String TAG = "LogHelper";

    public static void log(String tag, String message) {
        if (StateHolder.isEnabled())
            Log.d(tag, String.valueOf(message));
    }

    public static void logx(Exception e) {
        logx(TAG, "", e);
    }

    public static void logx(String tag, String message, Exception e) {
        if (StateHolder.isEnabled())
            Log.e(tag, String.valueOf(message), e);
    }
}
