/*
 * Keeps at most one close-apps action at a time, replacing or cancelling it on request, and can
 * bring MainActivity to the front to show the outcome.
 */
package com.privenex.killalm.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privenex.killalm.MainActivity;
import com.privenex.killalm.permission.OverlayPermission;

import java.util.List;

/*
* Starts, cancels and reports the close-apps action
* */
public class ActionManager {
    public static String TAG = ActionManager.class.getSimpleName();

    private Context mContext;
    CloseAppsAction mCloseApps;


    public ActionManager(Context context) {
        mContext = context;
    }

    public void cancelActions(){
        if(mCloseApps!=null){
            mCloseApps.cancel();
        }
        mCloseApps = null;
    }
    /**
     * Any previous action is stopped before the new one runs. The action is returned only when
     * execute succeeds; otherwise the field is cleared and null is returned.
     */
    public CloseAppsAction closeApps(Context context, Context overlayContext, List<String> apps, boolean showResult){
        if(mCloseApps != null){
            mCloseApps.stop();
        }


        mContext = context;
        mCloseApps = new CloseAppsAction(context, overlayContext,this, apps);


        if (mCloseApps.execute(showResult))
        {

            return mCloseApps;
        }
        else {
            mCloseApps = null;
            return null;
        }
    }


    public void release(){
        cancelActions();
    }


    public void showResult(){
        // Background activity starts are restricted from Android 10, so on those versions the
        // screen is opened only when overlay permission is granted.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !OverlayPermission.hasOverlayPermissionGranted())
        {
            return;
        }

        Intent intent = new Intent(mContext, MainActivity.class);

        // NEW_TASK lets a context that is not an activity start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                |Intent.FLAG_ACTIVITY_SINGLE_TOP
                |Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
