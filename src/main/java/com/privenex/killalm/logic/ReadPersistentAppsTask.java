/*
 * Checks each package recorded in PersistentAppDB on a background thread and collects those still
 * worth closing, then passes them to the listener on the UI thread. Entries for packages that are
 * uninstalled or already stopped are deleted from the database, so running the task also prunes
 * it. A remaining package is kept only if its type, system or user, matches an enabled close
 * setting. The list is held in mPersistentApps, which onPostExecute reads.
 */
package com.privenex.killalm.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.killalm.App;
import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadPersistentAppsTask extends AsyncTask<Void, Void, Void> {

    Handler mHandler;

    Listener mListener;

    boolean mEnableUserApps = false;
    boolean mEnableSystemApps = false;
    List<String> mPersistentApps;

    public interface Listener{
        public void onReadPersistentAppsCompleted(List<String> lst);
    }

    public ReadPersistentAppsTask(Handler handler) {
        mHandler = handler;
        mPersistentApps = new ArrayList<>();
    }

    @Override
    public Void doInBackground(Void... params) {

        if(mHandler==null){
            Looper looper = Looper.getMainLooper();
            mHandler = new Handler(looper);
        }
        boolean isSystemApp = false;
        List<AppEntity> pApps   = PersistentAppDB.getAll();
        for (AppEntity entry: pApps)
        {
            Context context = App.getContext();
            PackageManager packageManager = context.getPackageManager();
            boolean installed = false;
            try {
                // getPackageInfo throws for a package that is not installed, so reaching the next
                // line means the package is present.
                packageManager.getPackageInfo(entry.getPackage(), 0);
                installed = true;
            } catch (Exception e) {}
            if (!installed){
                // the package is no longer installed
                PersistentAppDB.delete(entry.getPackage());
                continue;
            }

            boolean stopped;
            try {
                // FLAG_STOPPED is set while the package is in the stopped state. If the lookup
                // fails, the app is treated as running and kept.
                stopped = (packageManager.getApplicationInfo(entry.getPackage(), 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
            } catch (Exception e) {
                stopped = false;
            }
            if (stopped){
                // the app is already stopped
                PersistentAppDB.delete(entry.getPackage());
                continue;
            }

            isSystemApp = SystemUtil.isSystemApp(entry.getPackage());
            // For example, a system app while closing system apps is off is skipped here but stays
            // in the database.
            if ( (isSystemApp && SettingsHelper.i().getCloseSystemApps())
                ||
                (!isSystemApp && SettingsHelper.i().getCloseUserApps())){
                mPersistentApps.add(entry.getPackage());
            }
        }

        Util.sortAppsAlpha(mPersistentApps);

        return null;
    }


    @Override
    public void onPostExecute(Void param) {
        if (mListener != null) {
            mListener.onReadPersistentAppsCompleted(mPersistentApps);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

}
