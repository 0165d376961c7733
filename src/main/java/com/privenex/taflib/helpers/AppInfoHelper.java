/*
 * Reads this app's display label and version code, and posts work to the main thread. Lookups that
 * fail return defaults: an empty label or version 1.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class AppInfoHelper {
    public static String getAppLabel(Context context){
        String appName = "";
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // labelRes is 0 when the label is a literal string rather than a resource. getString
            // then throws, and the empty default is returned.
            int stringId = applicationInfo.labelRes;
            appName =  context.getString(stringId);
        }catch (Exception ex){}
        return appName;
    }

    public static int getAppVersionCode(Context context){
        long version = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = packageInfo.getLongVersionCode();
            }else{
                version = packageInfo.versionCode;
            }

        }catch (Exception e){}
        // The long code holds versionCodeMajor in its high 32 bits, so the int cast keeps only the
        // plain versionCode.
        return (int)version;
    }

    public static void runOnMainThread(Runnable task)
    {
        // A new Handler is made on each call, and the task runs later on the main thread, even
        // when called from it.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(task);
    }

}
