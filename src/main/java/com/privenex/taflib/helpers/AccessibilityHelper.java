/*
 * Checks whether this app's accessibility service is among the enabled ones, and opens the system
 * screen where the user can turn it on. Both methods swallow every exception. The check then
 * reports false, and the opener falls back to the general settings screen or does nothing.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.privenex.killalm.logic.AppAccessibilityService;

public final class AccessibilityHelper {

    public static boolean isAccessibilityServiceEnabled(Context c){
        try {
            String prefString = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (prefString != null) {
                // The secure setting lists enabled services as component names of the form
                // package/class. A substring match on this app's package plus the service class
                // therefore finds it.
                String serviceName = c.getPackageName() + "/" + AppAccessibilityService.class.getName();
                if (prefString.contains(serviceName)) {
                    return true;
                }
            }
        }catch(Exception e){}
        return false;
    }

    public static void openAccessibilitySettings(Activity c) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);


            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            c.startActivity(intent);
        }
        catch (Exception e){
            try{
                Intent intent = new Intent(Settings.ACTION_SETTINGS);

                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                c.startActivity(intent);
            }
            catch (Exception e1){}
        }
    }

}
