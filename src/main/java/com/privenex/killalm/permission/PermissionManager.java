/*
 * Builds the alert dialogs that explain and request accessibility and overlay access. Each public
 * factory composes a localized message and passes it, with a positive-button label and a Runnable,
 * to a createRequestPermissionDialog overload. Most overloads lead into the six-argument version,
 * which adds a cancel button and an optional dismiss callback. Dialogs are returned unshown, so
 * callers must call show. Positive actions open the accessibility settings, in two dialogs falling
 * back to the general settings screen, or start the overlay request in OverlayPermission.
 */
package com.privenex.killalm.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.DrawableHelper;
import com.privenex.taflib.helpers.ThemeAttrs;

public class PermissionManager {

    public static String TAG = "PermissionManager";


 
    /**
     * Message layout: the error text, a blank line, the stopped-working heading followed by " : ",
     * then three numbered fix lines.
     */
    public static AppCompatDialog createAccessibilityErrorDialog(final Activity activity) {
        final Context context = App.getLocalizedContext(activity);
        StringBuilder message = new StringBuilder(context.getResources().getString(R.string.msg_error_accessibilityServiceError)).append("\n\n");
        message.append(context.getResources().getString(R.string.uiHelp_stopped_working)).append(" : ").append("\n\n");
        message.append("1 : ").append(context.getResources().getString(R.string.uiHelp_stopped_working_fix_1)).append(" \n");
        message.append("2 : ").append(context.getResources().getString(R.string.uiHelp_stopped_working_fix_2)).append(" \n");
        message.append("3 : ").append(context.getResources().getString(R.string.uiHelp_stopped_working_fix_3)).append(" \n");
        AppCompatDialog dialog = createRequestPermissionDialog(activity,
                message.toString(),
                R.string.perm_action_openSettings, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AccessibilityHelper.openAccessibilitySettings(activity);
                        } catch (Exception ex) {

                            // Fallback when the accessibility screen cannot be opened.
                            // FLAG_ACTIVITY_NEW_TASK is set because the launch goes through the
                            // localized context rather than the activity, and starting from a
                            // context that is not an Activity requires that flag.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    }
                });

        return dialog;
    }
    /**
     * The disclosure text and the no-data-collected note are joined by a blank line. Agreeing
     * stores the acceptance in SettingsHelper, opens accessibility settings, then runs onAccepted.
     * Unlike the other accessibility dialogs, an exception while opening settings is not caught
     * here, so onAccepted would not run.
     */
    public static AppCompatDialog createRequestAccessibilityDisclosureDialog(final Activity activity, final Runnable onAccepted) {
        String msg = App.getLocalizedContext(activity).getString(R.string.perm_msg_enableAccessibility);
        msg = msg + "\n\n" + App.getLocalizedContext(activity).getString(R.string.perm_msg_accessibility_no_data_collected);

        String title =  DrawableHelper.getString(App.getLocalizedContext(activity), R.string.perm_msg_accessibility_disclosure_title);

        AppCompatDialog dialog = createRequestPermissionDialog(activity, title,
                msg,
                R.string.perm_msg_disclosure_agree, new Runnable() {
                    @Override
                    public void run() {
                         SettingsHelper.i().setAccessibilityDisclosureAccepted(true);
                        App.getContext();
                        AccessibilityHelper.openAccessibilitySettings(activity);

                        if(onAccepted != null){
                            onAccepted.run();
                        }

                    }
                });

        return dialog;



    }

    /**
     * Keeps only the text before the first newline of the enable-accessibility string, and the
     * four-argument String overload uses it as the message under the app-name title; for "Enable
     * X\nDetails" the message is "Enable X". The string must contain a newline, otherwise indexOf
     * gives -1 and substring throws.
     */
    public static AppCompatDialog createRequestAccessibilityPermissionDialog(final Activity activity) {
        String msg = activity.getString(R.string.perm_msg_enableAccessibility);
        String title = msg.substring(0, msg.indexOf('\n'));
        AppCompatDialog dialog = createRequestPermissionDialog(activity,title ,
                R.string.perm_action_openSettings, new Runnable() {
                    @Override
                    public void run() {
                        try {

                            App.getLocalizedContext(activity);
                            AccessibilityHelper.openAccessibilitySettings(activity);
                        } catch (Exception ex) {

                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            App.getLocalizedContext(activity).startActivity(intent);
                        }

                    }
                });

        return dialog;
    }

    /**
     * The positive action defers to OverlayPermission.requestOverlayPermission, which picks the
     * settings screen by Android version and MIUI.
     */
    public static AppCompatDialog createRequestOverlayPermissionDialog(final Activity activity) {
        AppCompatDialog dialog = createRequestPermissionDialog(activity,
                R.string.perm_msg_enableOverlayPermission,
                R.string.perm_action_openSettings, new Runnable() {
                    @Override
                    public void run() {
                        OverlayPermission.requestOverlayPermission(activity);
                    }
                });

        return dialog;
    }

    /**
     * Unlike the String-based overloads, this one adds no cancel button and no dismiss listener;
     * only the positive button is offered.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity, int msgRes, int positiveRes, final Runnable callback) {
        String title =  DrawableHelper.getString(App.getLocalizedContext(activity), R.string.app_name);
        String message = App.getLocalizedContext(activity).getString(msgRes);

        // The dialog theme id is looked up from the customDialog theme attribute of the activity.
        int dialThemeId = ThemeAttrs.getThemeResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialThemeId);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);


        builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // callback must be non-null; it is called without a check.
                callback.run();
            }
        });


        AppCompatDialog dialog = builder.create();

        return dialog;
    }
    /**
     * Titles the dialog with the app name and passes no dismiss callback.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity,  String msg, int positiveRes, final Runnable callback) {
        String title =  DrawableHelper.getString(App.getLocalizedContext(activity), R.string.app_name);

        return createRequestPermissionDialog(activity, title,  msg, positiveRes, callback, null);
    }

    /**
     * Same as the overload above but forwards dismissCB.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity,  String msg, int positiveRes, final Runnable callback, final Runnable dismissCB) {
        String title =  DrawableHelper.getString(App.getLocalizedContext(activity), R.string.app_name);

        return createRequestPermissionDialog(activity, title,  msg, positiveRes, callback, dismissCB);
    }

    public static AppCompatDialog createRequestPermissionDialog(final Activity activity, String title , String message, int positiveRes, final Runnable callback) {
        return createRequestPermissionDialog(activity, title, message, positiveRes, callback, null);
    }

    /**
     * Core builder: a themed AlertDialog with the launcher icon, a cancel button that only closes
     * the dialog, and a positive button that runs callback.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity, String title , String message, int positiveRes, final Runnable callback, final Runnable dismissCB) {
        int dialThemeId = ThemeAttrs.getThemeResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialThemeId);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton(android.R.string.cancel, null);


        builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.run();
            }
        });


        // Fires on every dismissal, including after either button closes the dialog, so on a
        // positive click dismissCB runs after callback.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                 if(dismissCB != null)
                dismissCB.run();
            }
        });
        return builder.create();
    }
}
