/*
 * Answers Android API-level questions from Build.VERSION.SDK_INT so callers can branch on platform
 * features. isFromMarshmallow also treats a preview build as Marshmallow.
 */
package com.privenex.killalm.utils;

import android.os.Build;

public class ApiHelper{


    static public boolean isFromLollipop()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }
    static public boolean appsWatcherNeedsAccessibility()
    {
        return true;
    }
    static public boolean appsWatcherMayNeedAccessibility()
    {
        // True only on API 23 exactly; any later level returns false.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
            return true;
        else
            return false;
    }

    static public boolean isFromMarshmallow()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return true;
        else
            return isMPreview();
    }
    // return true if the device runs a preview SDK
    private static boolean isMPreview()
    {
        boolean isMPreview = false;
        // Only API 22 and later are probed for a preview SDK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {

                // Reflection is used because PREVIEW_SDK_INT may not exist on the device. A
                // missing or inaccessible field leaves the result false, and any positive preview
                // number marks a preview build.
                int previewSdkInt = Build.VERSION.class.getField("PREVIEW_SDK_INT").getInt(null);
                if(previewSdkInt> 0) {
                    isMPreview = true;
                }
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
        return isMPreview;
    }

}
