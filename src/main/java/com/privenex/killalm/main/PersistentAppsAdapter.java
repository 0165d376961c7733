package com.privenex.killalm.main;

import android.app.Activity;

public class PersistentAppsAdapter extends RunningAppsAdapter {
    public static String TAG = "PersistentAppsAdapter";

    public PersistentAppsAdapter(Activity activity) {
        super(activity);
    }
}
