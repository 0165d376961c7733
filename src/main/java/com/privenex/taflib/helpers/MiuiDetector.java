/*
 * Decides whether the app may auto-start on MIUI devices. Detection runs getprop once and caches
 * the answer in miuiCache. The permission check then queries an app-op through reflection. Devices
 * at API 28 or lower, and non-MIUI devices, count as permitted.
 */
package com.privenex.taflib.helpers;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class MiuiDetector {
    /**
     * Null means not yet probed. It is written without synchronization, so concurrent first calls
     * may each run getprop.
     */
    public static Boolean miuiCache = null;

    public static boolean isAutoStartPermitted(Context context){

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return true;
        }

        if (!isMiui())
            return true;

        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {

            int op = 10021;
            // checkOpNoThrow with an int op is not public API, so it is found by reflection. If it
            // is missing or throws, the catch leads to false.
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[] { int.class, int.class, String.class });
            Integer result = (Integer) method.invoke(ops, op, android.os.Process.myUid(), context.getPackageName());

            return result.intValue() == AppOpsManager.MODE_ALLOWED;

        } catch (Exception e) {

        }

        return false;
    }


    public static boolean isMiui() {
        if (miuiCache == null) {
            BufferedReader input = null;
            String line = null;
            try {
                Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
                input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                line = input.readLine();
                input.close();
            } catch (Exception ex) {

            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            // An empty or unread property line, including a failed exec, marks the device as
            // non-MIUI.
            miuiCache = !TextUtils.isEmpty(line);
        }
        return miuiCache;
    }
}
