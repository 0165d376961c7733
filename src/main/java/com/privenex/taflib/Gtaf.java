/*
 * Static entry point for the library. init stores a weak reference to the application context, and
 * the other methods read display sizes through DisplayHelper, hand out the orientation and
 * running-apps managers, and report debug and beta modes. Debug mode is either forced or read from
 * AppHelper using the stored context, and beta mode counts only while debug mode is on.
 */
package com.privenex.taflib;

import android.content.Context;

import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.managers.OrientationManager;
import com.privenex.taflib.managers.RunningAppsManager;
import com.privenex.taflib.types.Size;

import java.lang.ref.WeakReference;

public class Gtaf {

    private static String TAG = "Gtaf";

    private static WeakReference<Context> sContextPtr;


    private static boolean sIsBeta = false;
    private static boolean sForceDebug = false;


    public static void init(Context context){

        if(context!= null) {
            // Keeps the application context rather than the caller's, so a passed activity is not
            // held. A null context leaves any earlier reference in place.
            sContextPtr = new WeakReference<Context>(context.getApplicationContext());
        }

    }

    public static int getScreenRawWidth(Context context){
        return DisplayHelper.getScreenRawSize(context).width;
    }

    public static int getScreenRawHeight(Context context){
        return DisplayHelper.getScreenRawSize(context).height;
    }

    public static int getScreenNativeWidth(Context context){
        return DisplayHelper.getScreenNativeSize(context).width;
    }

    public static int getScreenNativeHeight(Context context){
        return DisplayHelper.getScreenNativeSize(context).height;
    }

    public static int getScreenDiameter(Context context){
        Size size = DisplayHelper.getScreenRawSize(context);
        // Returns the shorter side of the raw size, e.g. 1080 for a 1080 x 1920 screen.
        return Math.min(size.width, size.height);
    }

    public static int getScreenWidth(Context context){
        return DisplayHelper.getScreenSize(context).width;
    }

    public static int getScreenHeight(Context context){
        return DisplayHelper.getScreenSize(context).height;
    }

    public static OrientationManager getOrientationManager(){
        return OrientationManager.i();
    }

    public static RunningAppsManager getRunningAppsManager(){
        return RunningAppsManager.getInstance();
    }

    public static boolean isBeta(){
        // setBeta(true) has no effect unless isDebug() is also true.
        return isDebug() && sIsBeta;
    }
    public static void setBeta(boolean beta){
        sIsBeta = beta;
    }

    public static boolean isDebug(){
         // Before init, sContextPtr is null and only sForceDebug decides. Once the weakly held
         // context is collected, AppHelper receives null.
         return sForceDebug || (sContextPtr!= null && AppHelper.isDebug(sContextPtr.get()));
    }

    public static void forceDebug(boolean enabled){
        sForceDebug = enabled;
    }

    public static Context getContext(){
        // init must have run with a non-null context, otherwise sContextPtr is null here. The
        // result can still be null once the weakly held context is collected.
        return sContextPtr.get();
    }
}
