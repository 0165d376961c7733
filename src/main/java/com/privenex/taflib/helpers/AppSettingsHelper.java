/*
 * Opens the system app-details screen for a given package. NEW_TASK is added when the context is
 * not an AppCompatActivity, because a non-activity context needs it to start an activity. Any
 * failure is swallowed.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

public final class AppSettingsHelper {
    public static void openAppSettings(Context context, String pkg){

        try{
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // For example, pkg "com.example" gives package:com.example, which selects whose
            // details are shown.
            Uri uri = Uri.parse(String.format("package:%s", pkg));
            intent.setData(uri);

            int flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;

            if (!(context instanceof AppCompatActivity)) {
                flags|= Intent.FLAG_ACTIVITY_NEW_TASK;
            }

            intent.addFlags(flags);
            context.startActivity(intent);
        }catch(Exception e){}
    }
}
