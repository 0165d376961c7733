/*
 * Turns requests such as activate, deactivate, recover, stop actions, close apps and reload the
 * database into Intents with an action constant aimed at AppService, and passes each one to
 * startService. startService posts the actual launch onto the main looper. hasStartConditions
 * decides whether the service may run at all. The activated flag kept in App.settings() is the
 * shared state read by isActivated, recover and isRecoveryNeeded, and isActivated may also clear
 * it. The two alert methods either open MainActivity on a specific action or show a toast,
 * depending on API level, overlay permission and device checks.
 */
package com.privenex.killalm.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.privenex.killalm.App;
import com.privenex.killalm.MainActivity;
import com.privenex.killalm.R;
import com.privenex.killalm.permission.OverlayPermission;
import com.privenex.killalm.utils.FeatureUtil;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MiuiDetector;
import com.privenex.taflib.helpers.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ServerManager {
	private static String TAG = ServerManager.class.getSimpleName();


    // Make sure the service state is reflecting the settings
    public static boolean  isActivated(){
        // When the start conditions no longer hold, the stored flag is cleared before it is read.
        // For example, if accessibility is turned off while the flag is true, the flag is written
        // false, false is returned, and later reads agree.
        if (!hasStartConditions()
                && App.settings().getServerActivated()){
            App.settings().setServerActivated(false);
        }



        return  App.settings().getServerActivated();
    }

	public static void activate() {
        // This only sends the request. The stored activated flag is not changed here, so any
        // change to it comes from how AppService handles ACTION_ACTIVATE.
        Intent intent = new Intent(App.getContext(),AppService.class);
        intent.setAction(AppService.ACTION_ACTIVATE);
        startService(App.getContext(), intent);
	}

    public static void deactivate(){
        Intent intent = new Intent(App.getContext(),AppService.class);
        intent.setAction(AppService.ACTION_DEACTIVATE);
        startService(App.getContext(), intent);
    }

    public static void recover(){
        // Uses the same condition as isRecoveryNeeded, so keep the two in step. Recovery is
        // requested only when the start conditions hold and either the service was activated or
        // the notification setting is on.
        if( (hasStartConditions() ) &&
                (App.settings().getServerActivated() ||
                        App.settings().getShowNotification())){
            Intent intent = new Intent(App.getContext(),AppService.class);
            intent.setAction(AppService.ACTION_RECOVER);
            startService(App.getContext(), intent);
        }
    }

    public static boolean isRecoveryNeeded(){
        return  hasStartConditions() &&
                (App.settings().getServerActivated() ||
                        App.settings().getShowNotification());
    }

    public static void stopActions(){
        Intent intent = new Intent(App.getContext(),AppService.class);
        intent.setAction(AppService.ACTION_STOP_ACTIONS);
        startService(App.getContext(), intent);
    }

    public static void startClosing(){
        Intent intent = new Intent(App.getContext(),AppService.class);
        intent.setAction(AppService.ACTION_START_CLOSING);
        startService(App.getContext(), intent);
    }

    public static void startClosing(String packageName){
        Intent intent = new Intent(App.getContext(),AppService.class);
        intent.setAction(AppService.ACTION_START_CLOSING);
        // The list is cast to ArrayList so putExtra takes it as a Serializable extra, which a
        // List-typed reference would not allow. The service receives a one-element list under
        // ARG_APPS.
        List<String> packageNames = new ArrayList();
        packageNames.add(packageName);

        intent.putExtra(AppService.ARG_APPS,(ArrayList)packageNames);
        startService(App.getContext(), intent);
    }

    public static void startClosing(List<String> packageNames){
        // The input is copied into a new ArrayList so the extra is always an ArrayList, whatever
        // List type the caller passed.
        List<String> packages = new ArrayList<>(packageNames);


        Intent intent = new Intent(App.getContext(),AppService.class);
        intent.setAction(AppService.ACTION_START_CLOSING);
        intent.putExtra(AppService.ARG_APPS,(ArrayList)packages);
        startService(App.getContext(), intent);
    }

    public static void reloadDB(){
        Intent intent = new Intent(App.getContext(),AppService.class);
        intent.setAction(AppService.ACTION_RELOAD_DB);
        startService(App.getContext(), intent);
    }


	public static void startService(final  Context context, final Intent i) {
        // The start is posted to the main looper, so this may be called from any thread. It
        // returns before the service is started, and a failure is only logged inside the runnable
        // and never reported back to the caller.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // From API 26 the service is started with startForegroundService. On those
                    // versions the platform expects the started service to call startForeground
                    // shortly afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                       context.startForegroundService(i);
                    }else{
                        context. startService(i);
                    }
                }catch(Exception ex){
                    LogHelper.logx(ex);

                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public static void alertAccessibilityError(Context context){
        // On API 29 and above without overlay permission, only a toast is shown. In every other
        // case MainActivity is opened with the accessibility-error action.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        !OverlayPermission.hasOverlayPermissionGranted()
        ){
            ToastHelper.showToastFromResource(context, R.string.msg_error_accessibilityServiceError);

        }else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(MainActivity.ACTION_ACCESSIBILITY_ERROR);
            // NEW_TASK is needed because the context passed in may not be an activity. CLEAR_TOP
            // together with SINGLE_TOP makes an existing MainActivity receive the intent instead
            // of a new instance being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        }

    }

    public static boolean hasStartConditions(){
        // The checks run in order and the first one that fails returns false: accessibility first,
        // then overlay, then the autostart permission.
        if (!FeatureUtil.isAccessibilityServiceEnabled()){
            return  false;
        }

        // Overlay permission is required only while the progress-window setting is on. With that
        // setting off, a missing overlay permission does not block the start.
        if(App.settings().getShowProgressWindow() &&
                !OverlayPermission.hasOverlayPermissionGranted()
        ){
            return  false;
        }

        if (MiuiDetector.isMiui()) {
            if (!MiuiDetector.isAutoStartPermitted(App.getContext())){
                return false;
            }
        }

        return  true;
    }

    static public void alertStartConstraints(Context context){
        // MainActivity is opened only when MiuiDetector reports false and the device is either
        // below API 29 or already has overlay permission. Otherwise a toast names the first
        // missing permission, overlay before accessibility. If both are granted, nothing is shown,
        // for example when only the autostart permission is missing.
        if (!MiuiDetector.isMiui() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || OverlayPermission.hasOverlayPermissionGranted())){
                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);

        } else{
            if(!OverlayPermission.hasOverlayPermissionGranted()){
                ToastHelper.showToastFromResource(context, R.string.perm_msg_enableOverlayPermission);
            } else if (!FeatureUtil.isAccessibilityServiceEnabled()){
                ToastHelper.showToastFromResource(context, R.string.perm_msg_enableAccessibility);
            }

        }
    }
}
