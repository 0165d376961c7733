/*
 * Reports feature state: whether ads apply, taken from the App pro flag, and whether this app's
 * accessibility service is running. The service check combines two sources, the system list of
 * enabled accessibility services and a taflib helper, and reports true if either says so. Errors
 * are caught and swallowed, so callers get a plain boolean and never an exception.
 */
package com.privenex.killalm.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.privenex.killalm.App;
import com.privenex.killalm.logic.AppAccessibilityService;
import com.privenex.taflib.helpers.AccessibilityHelper;

import java.util.Iterator;
import java.util.List;

public class FeatureUtil {
    static private String TAG = "FeatureUtil";

    public static boolean hasAds()
    {
        return !App.isPro();
    }

    public static boolean isAccessibilityServiceEnabled()
    {
        boolean isEnabled = false;
        try{
            boolean isServiceListedEnabled = false;

            Context context = App.getContext();
            try {
                AccessibilityManager manager = (AccessibilityManager) context.getSystemService (Context.ACCESSIBILITY_SERVICE);
                // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so the match
                // below isn't limited to one kind.
                List<AccessibilityServiceInfo> enabledServices = manager.getEnabledAccessibilityServiceList (AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

                final Iterator<AccessibilityServiceInfo> it = enabledServices.iterator ();

                while (it.hasNext ())
                {
                    AccessibilityServiceInfo service = it.next ();
                    // Matches only on the service class name, comparing it with
                    // AppAccessibilityService's fully qualified name. The first match ends the
                    // scan.
                    if (AppAccessibilityService.class.getName ().equals (service.getResolveInfo ().serviceInfo.name))
                    {
                       isServiceListedEnabled = true;
                        break;
                    }
                }
            } catch (Exception e) {
            }
            // The helper is evaluated first. If it throws, the outer catch leaves the result false
            // even when the list scan already matched.
            if(AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext()) || isServiceListedEnabled)
                isEnabled = true;

        }catch (Exception e){
        }

        return isEnabled;
    }

    /**
     * Uses only the helper and skips the enabled-service list scan.
     */
    public static boolean isAccessibilitySettingsOn()
    {
        boolean isOn = false;
        try {
            isOn = AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext());
        } catch (Exception e){}
        return isOn;
    }
}
