package com.privenex.taflib.managers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.Gtaf;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Polls the foreground package every mWatcherRefreshDelay ms and reports changes to
 * RunningAppsManager.
 */
public class RunningAppsWatcher {

    public static String TAG = "RunningAppsWatcher";
    
    private String mCurrentRunningAppPackage = "";

    private WatcherRunnable mWatcher = new WatcherRunnable();
    private boolean mIsSetup = false;
    private Context mContext;

    private static  int WATCHER_REFRESH_DELAY = 500;
    long mWatcherRefreshDelay = WATCHER_REFRESH_DELAY;

    private HandlerThread mThread;
    private Handler mAsyncHandler;

    /**
     * The constructor runs setup, so the handler thread exists from the first call to i().
     */
    private RunningAppsWatcher() {
        mContext = Gtaf.getContext();
        setup();
    }

    public static RunningAppsWatcher i() {
        return Loader.INSTANCE;
    }

    private void onNewAppStarted(String pkg) {
        // This is recorded before forwarding. If RunningAppsManager is not started, the change is
        // lost and is not retried while the same app stays in front.
        mCurrentRunningAppPackage = pkg;
        RunningAppsManager.i().updateCurrentRunningApp(pkg);
    }
    public boolean isRunning() {

        if (!mIsSetup) return false;

        return mWatcher.isRunning();

    }



    @SuppressLint("NewApi")
    public void release() {
        if (!mIsSetup) return;
        stop();
        // After release, start runs setup again and makes a new thread.
        mThread.quitSafely();
        mIsSetup = false;
    }
    /**
     * Takes effect from the next scheduled poll.
     */
    public void setWatcherRefreshDelay(long delay) {
        mWatcherRefreshDelay = delay;
    }

    public void setup() {
        if (mIsSetup) return;

        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mIsSetup = true;

    }

    public void start() {
        setup();
        mWatcher.start();
    }
    public void stop() {
        mAsyncHandler.removeCallbacksAndMessages(null);
        mWatcher.stop();
    }


    private static class Loader {
        private static final RunningAppsWatcher INSTANCE = new RunningAppsWatcher();
    }

    public class WatcherRunnable implements Runnable {
        boolean mIsRunning = false;
        List<String> mOldActivePackages = new ArrayList<>();

        private String getActivePackage() {
            String pkg =  null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usageManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // Only apps used in the last 10 s count. With no stats, null is returned and no
                // change is reported.
                List list = usageManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 10000, time);

                if (list != null && list.size() > 0) {
                    // the most recently used app is the one with the latest last-used time
                    SortedMap<Long, UsageStats> appStats = new TreeMap();
                    UsageStats stats;
                    for (Object tuple: list) {
                        stats = (UsageStats) tuple;
                        // Stats with equal last-used times overwrite each other, and the later one
                        // in the list wins.
                        appStats.put(stats.getLastTimeUsed(), stats);
                    }

                    if (!appStats.isEmpty()) {
                        pkg = appStats.get(appStats.lastKey()).getPackageName();
                    }
                }
            }

            return pkg;
        }

        private String getActivePackageCompat() {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService( Context.ACTIVITY_SERVICE );
            
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            // This assumes at least one running task.
            ActivityManager.RunningTaskInfo lastApp = tasks.get(0);
            return lastApp.topActivity.getPackageName();
        }

        String getNewPackage(List<String> packages) {
            for (String pkg: packages)
                if (!mOldActivePackages.contains(pkg))
                    return pkg;
            // "" means every package was already known.
            return "";
        }


        public boolean isRunning() {
            return mIsRunning;
        }
        /**
         * It is synchronized with start and stop, so a stop during a poll takes effect before the
         * next re-post.
         */
        @Override
        public synchronized void run() {

            if (!mIsRunning) return ;

            String pack = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                pack = getActivePackage();
            else
                pack = getActivePackageCompat();
                
                
            if (pack!=null && !pack.equals(mCurrentRunningAppPackage))
                onNewAppStarted(pack);
            
            // It re-posts itself, so polling continues until stop clears mIsRunning. The default
            // is one check every 500 ms.
            if (mIsRunning) mAsyncHandler.postDelayed(this, mWatcherRefreshDelay);
        }

        public synchronized void start() {
            mIsRunning = true;
            // The first poll runs on the caller's thread and later ones run on the handler thread.
            run();
        }

        public synchronized void stop() {
            mIsRunning = false;
            mOldActivePackages.clear();
        }

    }

    public interface LaunchAppListener {
        void onLaunchApp(String pkg);
    }    
}
