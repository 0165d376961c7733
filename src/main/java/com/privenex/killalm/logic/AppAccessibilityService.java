/*
 * Accessibility service whose connected instance is published in a static field, so static helpers
 * can act through it or do nothing when it is absent. When AppService reports UI tasking off, each
 * event only records its package as the opened app for app-state tracking, and only if that
 * tracking is enabled. Otherwise events are forwarded to AppService. On connect it resets the
 * closed-app list, calls ServerManager.recover and configures which events it receives. On unbind
 * it drops the instance.
 */
package com.privenex.killalm.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.killalm.App;
import com.privenex.killalm.appstate.AppStateSettings;
import com.privenex.killalm.appstate.AppStateUtil;
import com.privenex.taflib.helpers.MiuiDetector;

public class AppAccessibilityService extends AccessibilityService {
    public static String TAG = "AppAccessibilityService";

    /**
     * Set in onServiceConnected and cleared in onUnbind, so it is null whenever the service is not
     * bound.
     */
    private static AppAccessibilityService sInstance;


    public AppAccessibilityService() {
    }


    /**
     * May return null; callers must check before use.
     */
    public static AppAccessibilityService i() {
        return sInstance;
    }

    /**
     * Requires both a live instance and a service info from the system; a bound service whose info
     * is not yet available counts as invalid.
     */
    public static boolean isValid() {
        if (sInstance == null || sInstance.getServiceInfo() == null)
            return false;

        return true;
    }

    public static void performBackAction() {
        if(sInstance == null )
            return;

        sInstance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    public static void updateServiceState(boolean debugMode) {
        if(sInstance == null )
            return;

        sInstance.updateServiceInfo(debugMode);
    }

    /**
     * Closes the notification panel
     */
    public void closeNotificationPanel() {
        // From API 31 (S) the shade is dismissed with a global action; older releases broadcast
        // ACTION_CLOSE_SYSTEM_DIALOGS through the application context instead.
        boolean isAndroid12 = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        if(isAndroid12) {
            performGlobalAction(AccessibilityService.GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE);
        } else {
            Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            App.getContext().sendBroadcast(closeIntent);
        }

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // This branch always returns, so nothing reaches AppService while UI tasking is disabled.
        if(!AppService.isUiTaskingEnabled())
        {
            if(AppStateUtil.isAppStateEnabled()) {
                // Events without a package name are ignored, since there is no app to record.
                if(accessibilityEvent!=null && accessibilityEvent.getPackageName()!=null) {
                    String packageName = accessibilityEvent.getPackageName().toString();
                    AppStateSettings.i().setOpenedApp(packageName);
                }
            }
            return;
        }
        // Any exception from forwarding is swallowed, so it never propagates out of the framework
        // callback.
        try {
            if (accessibilityEvent != null) {
                AppService.postAccessibilityEvent(accessibilityEvent);
            }
        }
        catch ( Exception excep) {
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The instance is published before the setup calls below, so static helpers already work
        // while recovery runs.
        sInstance = this;
        AppStateSettings.i().resetClosedApps();
        ServerManager.recover();
        // Non-debug configuration is applied on every connect, replacing whatever the static
        // service config declared.
        updateServiceInfo(false);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared before calling super, so static helpers stop using this instance as soon as
        // unbinding starts.
        sInstance = null;
        return super.onUnbind(intent);
    }

    /**
     * Maps known event-type constants to readable names; a type with no case falls back to its
     * decimal value as a string.
     */
    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";

            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                return "TYPE_GESTURE_DETECTION_START";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                return "TYPE_GESTURE_DETECTION_END";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                return "TYPE_TOUCH_INTERACTION_START";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                return "TYPE_TOUCH_INTERACTION_END";
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                return "TYPE_WINDOWS_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                return "TYPE_VIEW_CONTEXT_CLICKED";
            default:
                return event.getEventType() + "";
        }
    }


    /**
     * Starts from zero event types and a zero timeout. A device that is neither in debug mode nor
     * MIUI therefore receives no events. Debug mode takes priority over MIUI: it subscribes to
     * window-state changes with a timeout of 0 ms on M and later, or 50 ms below M. MIUI without
     * debug mode subscribes to window-state changes with a 500 ms timeout.
     */
    public void updateServiceInfo(boolean debugMode){
        AccessibilityServiceInfo info = getServiceInfo();
        boolean isMiui = MiuiDetector.isMiui();

        // The info is null when the service is not connected, in which case nothing is changed.
        if(info != null) {
            info.eventTypes = 0;
            info.notificationTimeout = 0;
            if (debugMode) {
                info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    info.notificationTimeout = 0;
                }
                else {
                    info.notificationTimeout = 50;
                }

            } else if(isMiui){
                info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                info.notificationTimeout = 500;
            }
            // Changes to the info object only take effect once it is written back here.
            setServiceInfo(info);
        }
    }

}
