/*
 * Decides whether app state should be loaded on MIUI devices and builds the permission dialogs
 * that send the user to system settings. Both specific dialogs funnel into one builder. It makes a
 * non-cancelable alert titled with the localized app name, with a settings button that runs an ok
 * action and a cancel button whose action finishes the calling activity. appStateNeedsLoading
 * combines the stored update flag from AppStateSettings with the auto-start permission check.
 */
package com.privenex.killalm.appstate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.DrawableHelper;
import com.privenex.taflib.helpers.MiuiDetector;
import com.privenex.taflib.helpers.PlatformHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class AppStateUtil {
  public static String TAG = "AppStateUtil";


  /**
   * False on unsupported platforms or off MIUI; otherwise true when the stored flag is set or
   * auto-start is permitted.
   */
  public static boolean appStateNeedsLoading(){
    boolean ret = false;
    if(AppStateUtil.isAppStateEnabled()){
      boolean appStateNeedsUpdate = AppStateSettings.i().getStateNeedsUpdate();

      ret =   appStateNeedsUpdate || arePermissionsGranted();

    }
    return ret;
  }

  public static boolean isMiUi(){
    return PlatformHelper.isSupported() && MiuiDetector.isMiui();
  }

  public static boolean isAppStateEnabled(){
    return PlatformHelper.isSupported() && MiuiDetector.isMiui();
  }

  public static boolean arePermissionsGranted(){
    return MiuiDetector.isAutoStartPermitted(App.getContext());
  }

  public static AppCompatDialog createBackgroundActivityPermissionDialog(final Activity activity){
    Runnable ok = new Runnable() {
      @Override
      public void run() {
        // The MIUI permission editor intent is only sent on MIUI; elsewhere the button just
        // dismisses the dialog.
        if (MiuiDetector.isMiui()) {
          Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
          // Identifies this app to the editor by process uid and package name.
          intent.putExtra("extra_package_uid", Process.myUid());
          intent.putExtra("extra_pkgname", activity.getPackageName());
          activity.startActivity(intent);
        }
      }
    };

    Runnable cancel = new Runnable() {
      @Override
      public void run() {
        activity.finish();
      }
    };

    AppCompatDialog dialog = createRequestPermissionDialog(activity, R.string.perm_msg_enableBackgroundActivity,
            R.string.perm_action_openSettings, ok, cancel);
    return dialog;

  }

  public static AppCompatDialog createRequestAccessibilityPermissionDialog(final Activity activity){

    Context localizedContext = App.getLocalizedContext(activity);
    String accessibilityPermissionTxt = localizedContext.getString(R.string.perm_msg_enableAccessibility);
    String accessibilityPermissionShortTxt = accessibilityPermissionTxt;
    // Keeps only the text before the first period, e.g. "Enable access. Then return." becomes
    // "Enable access"; text without a period is used whole.
    int firstDotIndex = accessibilityPermissionTxt.indexOf(".");
    if(firstDotIndex > -1)
      accessibilityPermissionShortTxt = accessibilityPermissionTxt.substring(0, firstDotIndex );

    Runnable ok = new Runnable() {
      @Override
      public void run() {
        // If opening accessibility settings throws, the general settings screen is started
        // instead, as a new task, from the localized context.
        try {
          App.getLocalizedContext(activity);
          AccessibilityHelper.openAccessibilitySettings(activity);
        } catch (Exception e){
          Intent i = new Intent(Settings.ACTION_SETTINGS);
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          App.getLocalizedContext(activity).startActivity(i);
        }

      }
    };



    Runnable cancel = new Runnable() {
      @Override
      public void run() {
        activity.finish();
      }
    };

    AppCompatDialog dialog = createRequestPermissionDialog(activity, accessibilityPermissionShortTxt,
            R.string.perm_action_openSettings, ok, cancel);
    return dialog;
  }

  public static AppCompatDialog createRequestPermissionDialog(final Activity activity, int msgId, int okMsgId, Runnable callback, Runnable callbackCancel){
      // Resolves the message id via the localized context, then delegates to the string overload.
      return createRequestPermissionDialog(activity, App.getLocalizedContext(activity).getString(msgId), okMsgId, callback, callbackCancel);
  }
  
  public static AppCompatDialog createRequestPermissionDialog(final Activity activity, String msg, int okMsgId, Runnable callback, Runnable callbackCancel){

    String appName = DrawableHelper.getString(App.getLocalizedContext(activity), R.string.app_name);
    // The dialog theme comes from the activity's customDialog theme attribute.
    int style = ThemeHelper.getResourceId(activity, R.attr.customDialog);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity, style);

    builder.setIcon(R.mipmap.ic_launcher);
    builder.setTitle(appName);

    // Not cancelable, so back presses and outside taps do not close it; the user must pick a
    // button, which runs one of the two callbacks.
    builder.setMessage(msg).setCancelable(false)
            .setPositiveButton(okMsgId, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                callback.run();
              }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int id) {
                callbackCancel.run();
              }
            });

    // Created but not shown; callers must call show themselves.
    AppCompatDialog dialog = builder.create();
    return dialog;
  }


}
