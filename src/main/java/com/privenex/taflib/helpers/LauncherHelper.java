/*
 * Looks up installed-package details through the PackageManager: which package answers the home
 * intent, and a package's icon and label. Each lookup falls back instead of throwing. It returns
 * an empty string for a missing package or label, and a stock button drawable for a missing icon.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class LauncherHelper {

    public static String settingsPackage;

    public static String getDefaultLauncherPackage(Context context){
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to default-category activities. When several launchers
        // exist and none is the default, the result can be the system chooser's package instead of
        // a launcher.
        ResolveInfo resolveInfo = pm.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null)
            return resolveInfo.activityInfo.packageName;
        else{
            return "";
        }
    }

    public static Drawable getAppIcon(Context context, String pkg){
        Drawable drawable = null;
        try {
            drawable = context.getPackageManager().getApplicationIcon(pkg);
        }catch (OutOfMemoryError e){
        }  catch (Exception e) {
            //   do nothing
        }
        // Reached when the package is unknown or loading its icon ran out of memory.
        if (drawable == null){
            try {
                drawable = ContextCompat.getDrawable(context, android.R.drawable.btn_default_small);
            } catch (Exception e) {}
        }

        return drawable;
    }

    public static String getAppName(Context context, String pkg){
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(pkg, 0);
            // getApplicationLabel falls back to the package name when the app declares no label.
            return (appInfo != null) ? pm.getApplicationLabel(appInfo).toString() : "";
        } catch (Exception e) {
        }

        return "";
    }
}
