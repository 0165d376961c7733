/*
 * Latches a flag when an ACTION_CLOSE_SYSTEM_DIALOGS broadcast carries the reason "homekey". start
 * registers the receiver and clears the flag, stop unregisters it, and once set the flag stays set
 * until the next start or reset. It registers on the application context, so registration does not
 * depend on the caller's lifetime.
 */
package com.privenex.killalm.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class NavigationKeysWatcher extends BroadcastReceiver {
    public static String TAG = "NavigationKeysWatcher";

    private Context context;
    private String HOME_KEY = "homekey";
    private String RECENT_APPS = "recentapps";
    private String REASON = "reason";
    private boolean homeKeyPressed = false;
    private boolean registered = false;


    public NavigationKeysWatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean homeKeyPressed() {
        return homeKeyPressed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores broadcasts that arrive after stop has cleared registered.
        if(!registered) return;

        String reason = intent.getStringExtra(REASON);
        if (reason != null) {
            if (reason.equals(HOME_KEY)) {
                homeKeyPressed = true;
            }
        }


    }

    public void reset() {
        homeKeyPressed = false;
    }
    public void start() {
        // Idempotent. registered is set only after registerReceiver succeeds, so a failed
        // registration leaves the watcher stopped and lets the next start try again.
        if (registered) return;

        reset();
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            context.registerReceiver(this, filter);
            registered = true;
        } catch (Exception e) {
        }
    }

    /**
     * registered is cleared even if unregisterReceiver throws, so a later start registers again.
     */
    public void stop() {
        if (!registered) return;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
        }

        registered = false;
    }


}
