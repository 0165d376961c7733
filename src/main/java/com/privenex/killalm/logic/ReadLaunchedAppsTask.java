/*
 * Produces the list of apps to close on a background thread and hands it to a listener on the UI
 * thread. It gathers user and/or system apps according to the close settings and puts the sorted
 * user apps before the sorted system apps. It then removes closed apps tracked by the app-state
 * feature, the exception apps, and, if that setting is on, the apps recorded as persistent. Call
 * setListener before execute, because onPostExecute drops the result when no listener is set.
 */
package com.privenex.killalm.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.killalm.App;
import com.privenex.killalm.appstate.AppStateSettings;
import com.privenex.killalm.appstate.AppStateUtil;
import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.utils.FeatureUtil;
import com.privenex.killalm.utils.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReadLaunchedAppsTask extends AsyncTask<Void, Void, List<String>>{


    Handler mHandler;
    Listener mListener;
    int mAppCount = 0;

    public interface Listener{
        public void onReadLaunchedAppsCompleted(List<String> appList);
    }

    public ReadLaunchedAppsTask(Handler handler) {
        mHandler = handler;
    }

    @Override
    public List<String> doInBackground(Void... params) {

        if(mHandler==null){
            Looper looper = Looper.getMainLooper();
            mHandler = new Handler(looper);
        }

        long time1 = System.currentTimeMillis();
        List<String> appsMixed = new ArrayList<>();
        List<String> exceptionApps = new ArrayList();
        LinkedHashMap<String, String> userApps = new LinkedHashMap<>();
        LinkedHashMap<String, String> systemApps = new LinkedHashMap<>();
        for (AppEntity e: ExceptionAppDB.getAll() ) {
            exceptionApps.add(e.getPackage());
        }

        // When neither close setting is on, no branch runs and both maps stay empty, so the result
        // is an empty list.
        if (SettingsHelper.i().getCloseUserApps() && !SettingsHelper.i().getCloseSystemApps()) {

            SystemUtil.getAppsWithLabels(App.getContext(), null, userApps, null, null);

        } else if (SettingsHelper.i().getCloseSystemApps() && !SettingsHelper.i().getCloseUserApps()) {

            SystemUtil.getAppsWithLabels(App.getContext(), null, null, null, systemApps);

        } else if (SettingsHelper.i().getCloseUserApps() && SettingsHelper.i().getCloseSystemApps()) {

            SystemUtil.getAppsWithLabels(App.getContext(), null, userApps, null, systemApps);
        }

        appsMixed.addAll(Util.sortAppsAlpha(userApps));

        appsMixed.addAll(Util.sortAppsAlpha(systemApps));

        // Closed apps are removed only while the accessibility service is enabled. Without it, the
        // stored closed-app list is reset instead and nothing is removed at this step.
        if (AppStateUtil.isAppStateEnabled()) {
            if (FeatureUtil.isAccessibilityServiceEnabled()) {
                List<String> closedApps = AppStateSettings.i().getClosedApps();
                for (String app: closedApps) {
                    appsMixed.remove(app);
                }
            } else {
               AppStateSettings.i().resetClosedApps();
            }
        }

        // With close-all off, a package on both the exception and custom lists is kept. For
        // example, exceptions [a, b] and custom [b] leave only a to be removed below.
        if (!App.settings().getCloseAll()) {
            // apps in the custom list are not excluded
            List<AppEntity> tmp = CustomAppDB.getAll();
            for (AppEntity e : tmp) {
                exceptionApps.remove(e.getPackage());
            }
        }

        for (String ex : exceptionApps) {
            appsMixed.remove(ex);
        }

        if (App.settings().getShowClosingFailureList()){
            List<AppEntity> persApps = PersistentAppDB.getAll();
            for (AppEntity e: persApps ) {
                appsMixed.remove(e.getPackage());
            }
        }

        // Count of the apps left after all filters; it is kept on the task and is not part of the
        // result passed to the listener.
        mAppCount =  appsMixed.size();

        long time2 = System.currentTimeMillis();

        return appsMixed;
    }


    /**
     * Runs on the UI thread after doInBackground returns.
     */
    @Override
    public void onPostExecute(List<String> appList) {
        if (mListener != null) {
            mListener.onReadLaunchedAppsCompleted(appList);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

}
