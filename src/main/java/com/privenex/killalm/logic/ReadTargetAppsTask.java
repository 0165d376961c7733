/*
 * Builds the list of target apps on a background thread. It uses the exception list when close-all
 * is on and the custom list otherwise. Packages that are not installed are skipped but not
 * deleted. The rest are split into user and system apps, each part is sorted by its visible label,
 * and user apps are placed first. Disabled apps and apps whose type is not enabled in the close
 * settings are then dropped, and each remaining app is wrapped in a TargetAppEntry that goes to
 * the listener on the UI thread.
 */
package com.privenex.killalm.logic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.killalm.App;
import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.model.TargetAppEntry;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.taflib.helpers.LauncherHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadTargetAppsTask extends AsyncTask<Void, Void, List<TargetAppEntry>>{



    // orders apps by their labels
    private final static Comparator<AppEntity> ALPHA_COMPARATOR = new Comparator<AppEntity>() {
        private final Collator  sCollator = Collator.getInstance();
        // Looks up both labels through LauncherHelper on every comparison, so a sort makes a label
        // lookup per compare. The Collator uses the default locale, so the order follows that
        // locale's rules rather than raw character codes.
        public final int compare(AppEntity a, AppEntity b) {
            String nameA = LauncherHelper.getAppName(App.getContext(), a.getPackage());
             String nameB = LauncherHelper.getAppName(App.getContext(), b.getPackage());

            return sCollator.compare(nameA, nameB);
        }
    };


    Handler mHandler;

    Listener mListener;


    public interface Listener{
        public void onReadTargetAppsCompleted(List<TargetAppEntry> lst);
    }

    public ReadTargetAppsTask(Handler handler) {
        mHandler = handler;
    }


    @Override
    public List<TargetAppEntry> doInBackground(Void... params) {

        if(mHandler==null){
            Looper looper = Looper.getMainLooper();
            mHandler = new Handler(looper);
        }

        List<AppEntity> tmpList;
        if (App.settings().getCloseAll()) {
            tmpList = ExceptionAppDB.getAll();
        } else {
            tmpList = CustomAppDB.getAll();
        }

        List<AppEntity> userAppList = new ArrayList<>();
        List<AppEntity> systemAppList = new ArrayList<>();

        for (AppEntity ae : tmpList){
            Context context = App.getContext();
            PackageManager packageManager = context.getPackageManager();
            boolean installed = false;
            try {
                packageManager.getPackageInfo(ae.getPackage(), 0);
                installed = true;
            } catch (Exception e) {}
            if (!installed){
                // skip packages that are not installed
                continue;
            }

            if (SystemUtil.isSystemApp(ae.getPackage())){
                systemAppList.add(ae);
            }
            else {
                userAppList.add(ae);
            }
        }

        // The list from the database is cleared and refilled in sorted order, with user apps
        // before system apps.
        tmpList.clear();
        Collections.sort(userAppList, ALPHA_COMPARATOR);
        Collections.sort(systemAppList, ALPHA_COMPARATOR);

        tmpList.addAll(userAppList);
        tmpList.addAll(systemAppList);


        List<TargetAppEntry> targetApps = new ArrayList<>();

        for(AppEntity entry : tmpList){
            // Disabled packages are dropped even when they are installed and on the list.
            if (! SystemUtil.isAppEnabled(entry.getPackage())){
                continue;
            }

            boolean isSystemApp = SystemUtil.isSystemApp(entry.getPackage());
            // For example, with only closing user apps enabled, every system app is left out here.
            if ( (isSystemApp && SettingsHelper.i().getCloseSystemApps())
                    ||
                    (!isSystemApp && SettingsHelper.i().getCloseUserApps())){
                targetApps.add(new TargetAppEntry(App.getContext(), entry));
            }
        }

        return targetApps;
    }


    @Override
    public void onPostExecute(List<TargetAppEntry> targetApps) {
        if (mListener != null) {
            mListener.onReadTargetAppsCompleted(targetApps);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

}
