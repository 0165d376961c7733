package com.privenex.taflib.managers;

import android.content.Context;

import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;

/**
 * Keeps a circular recent-apps list fed by RunningAppsManager and walks it with next/previous; the
 * running app is tracked separately from the list's order.
 */
public class RecentAppsManager implements  RunningAppsManager.RunningAppsListener {
    public static String TAG = "RecentAppsManager";

    private static int RECENT_APPS_LIST_SIZE = 8;
    private int mMaxRecentApps = RECENT_APPS_LIST_SIZE;
    private ArrayList<String> mRecentApps = new ArrayList<>();
    private String mRunningApp;

    private Context mContext;
    public static RecentAppsManager i() {
        return Loader.INSTANCE;
    }
    public RecentAppsManager() {
        loadDefault();
    }

    private static class Loader {
        private static final RecentAppsManager INSTANCE = new RecentAppsManager();
    }


    /**
     * Packages that are neither launchable nor a launcher are dropped and do not become the
     * running app.
     */
    private  void addApp(String pkg) {
        if (!PackageHelper.isLaunchable(mContext, pkg)
                && !PackageHelper.isLauncher(mContext, pkg))
             return;

        // A package already in the list keeps its slot and only becomes the running app. A new one
        // goes right after the running app, or after the app before it when a launcher is running.
        // If that anchor is missing, indexOf gives -1 and the insert lands at index 0.
        if (!mRecentApps.contains(pkg)) {
            int idx;
            if (PackageHelper.isLauncher(mContext, mRunningApp))
                 idx = mRecentApps.indexOf(getPreviousApp());
            else
                idx = mRecentApps.indexOf(mRunningApp);

            mRecentApps.add(idx + 1, pkg);
        }

        // Once the list reaches mMaxRecentApps, the entry at index 0 goes, so after each add it
        // holds at most mMaxRecentApps - 1 entries.
        if (mRecentApps.size() == mMaxRecentApps) mRecentApps.remove(0);
        mRunningApp = pkg;
    }
    public void clear() {
        mRecentApps.clear();
    }
    public String getNextApp() {
        int nextAppIndex;
        String nextApp = mRunningApp;

        if (mRecentApps.size() > 0) {
            // If the running app is not in the list, indexOf gives -1 and this starts at index 0.
            nextAppIndex = mRecentApps.indexOf(mRunningApp) + 1;
            if (nextAppIndex >= mRecentApps.size())
                nextAppIndex = 0;

            nextApp = mRecentApps.get(nextAppIndex);

            // jump if the next  is  the launcher
            if (PackageHelper.isLauncher(mContext, nextApp) && mRecentApps.size()>1) {
                nextAppIndex++;
                if (nextAppIndex >= mRecentApps.size())
                    nextAppIndex = 0;

                nextApp = mRecentApps.get(nextAppIndex);
            }


        }

        return nextApp;
    }
    public String getPreviousApp() {
        int prevAppIndex;
        String prevApp = mRunningApp;
        if (mRecentApps.size() > 0) {
            // A missing running app gives -2 here and wraps to the last entry.
            prevAppIndex = mRecentApps.indexOf(mRunningApp) - 1;

            if (prevAppIndex < 0) prevAppIndex = mRecentApps.size() - 1;
            prevApp = mRecentApps.get(prevAppIndex);

            // jump if the previous  is  the launcher
            if (PackageHelper.isLauncher(mContext, prevApp) && mRecentApps.size()>1) {
                prevAppIndex--;
                if (prevAppIndex < 0)
                    prevAppIndex = mRecentApps.size() - 1;

                prevApp = mRecentApps.get(prevAppIndex);
            }
        }

        return prevApp;
    }
    void loadDefault() {
        mRunningApp = "";
    }

    public String moveToNextApp() {
        mRunningApp = getNextApp();
        return mRunningApp;

    }

    public String moveToPreviousApp() {
        mRunningApp = getPreviousApp();
        return mRunningApp;
    }

    @Override
    public void onRunningAppChanged(final String pkg) {
        addApp(pkg);

    }

    /**
     * The context must be set before registering, because every callback calls PackageHelper with
     * it.
     */
    public void start(Context context) {
        mContext = context;
        mRecentApps.clear();

        RunningAppsManager.i().addListener(this);

    }
    public void stop() {
        RunningAppsManager.i().removeListener(this);
    }



}
