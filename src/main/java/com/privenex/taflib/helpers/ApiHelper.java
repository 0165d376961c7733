/*
 * Gives boolean answers about the running Android API level, read from Build.VERSION.SDK_INT, for
 * code that branches on platform version. isFromMarshmallow also treats a preview build on API 22
 * or later as Marshmallow.
 */
package com.privenex.taflib.helpers;

import android.os.Build;

public class ApiHelper {

    public static boolean isFromKitkat(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isFromLollipop(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean appsWatcherMayNeedAccessibility(){
        // True on API 23 alone, so 22 and 24 both give false.
        if(Build.VERSION.SDK_INT ==Build.VERSION_CODES.M ) return true;
        else return false;
    }

    public static boolean appsWatcherNeedsAccessibility(){
        // True from API 22 (LOLLIPOP_MR1) upward, which covers API 23, the only level where
        // appsWatcherMayNeedAccessibility is true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ) return true;

        return false;
    }

    public static boolean isFromMarshmallow(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) return true;

        return isMPreview();
    }

    public static boolean isFrom24(){
        // Build.VERSION_CODES.N is API 24, matching the method name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) return true;

        return false;
    }

    private static boolean isMPreview(){
        // a preview build reports a positive PREVIEW_SDK_INT
        boolean isPreview = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            try{
                // The field is read by reflection, so a Build.VERSION without it falls into the
                // empty catch and the method returns false.
                if(Build.VERSION.class.getField("PREVIEW_SDK_INT").getInt(null) > 0){
                    isPreview = true;
                }
            }catch(NoSuchFieldException | IllegalAccessException e){
            }
        }
        return isPreview;
    }
}
