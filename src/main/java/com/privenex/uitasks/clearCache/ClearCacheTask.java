/*
 * Builds a cache-clearing task for one app package, with stages chosen by platform level: from
 * Android 6.0 (M) a main stage opens the app details screen and a detail stage presses the button
 * on the next screen; below that one legacy stage does both. The package name also serves as the
 * task id.
 */
package com.privenex.uitasks.clearCache;

import android.os.Build;

import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.clearCache.legacy.MainStageLegacy;
import com.privenex.uitasks.clearCache.v23.DetailStage;
import com.privenex.uitasks.clearCache.v23.MainStage;

public class ClearCacheTask extends UiTask {
    public static String TAG = "ClearCacheTask";

    String mId;
    public ClearCacheTask(String appPackage){

        mId = appPackage;

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            addStage(new MainStage(this, appPackage));
            addStage(new DetailStage(this));
        }
        else{
            addStage(new MainStageLegacy(this, appPackage));
        }
    }

    @Override
    public String getId(){
        return mId;
    }


}
