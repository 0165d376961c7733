package com.privenex.taflib.managers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunningAppsManager {
    private static int RECENT_APPS_LIST_SIZE = 8;
    public static String TAG = "RunningAppsManager";
    String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";
    private Rect mWindowBounds;
    private String mCurrentRunningApp;
    private WeakArrayList<RunningAppsListener> mRunningAppsListeners = new WeakArrayList<>();

    List<String> mRunningApps = new ArrayList<>();
    private RunningAppsManager() {
        reset();
    }

    private static class Loader {
        private static final RunningAppsManager INSTANCE = new RunningAppsManager();
    }
    public static RunningAppsManager getInstance() {
        return Loader.INSTANCE;
    }
    public static RunningAppsManager i() {
        return Loader.INSTANCE;
    }

    /**
     * System UI and launchers always pass; other packages pass only if the class resolves to an
     * activity.
     */
    private boolean isAllowed(String pkg, String cl) {
        return (pkg.equals(PACKAGE_ANDROID_SYSTEM_UI)
                || PackageHelper.isLauncher(Gtaf.getContext(), pkg)
                || tryGetActivity(new ComponentName(pkg, cl))!=null
        );
    }
    private void onRunningAppChanged(String pkg) {
        mCurrentRunningApp = pkg;

        notifyRunningAppStateListeners(pkg);
    }
    private ActivityInfo tryGetActivity(ComponentName componentName) {
        try {
            // A component the package manager does not know gives null, so isAllowed rejects it.
            return Gtaf.getContext().getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void addListener(RunningAppsListener listener) {
        mRunningAppsListeners.addUnique(listener);
    }

    public String getRunningApp() {
        return mCurrentRunningApp;
    }
    public List<String> getRunningApps(){
        LogHelper.log(TAG, "getRunningApps ");
        Context c = Gtaf.getContext();
        // From Lollipop on, only apps with usage stats in the last second are listed. An empty or
        // null result leaves the previous list untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager)c.getSystemService(
                    Context.USAGE_STATS_SERVICE);

            final long timeNow = System.currentTimeMillis();
            final List<UsageStats> stats = usageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY, timeNow - 1000, timeNow);

            if (stats != null && stats.size()>0) {
                mRunningApps.clear();
                for (UsageStats stat: stats) {
                    mRunningApps.add(stat.getPackageName());
                }
            }

        } else {
            ActivityManager am = (ActivityManager) c.getSystemService( Context.ACTIVITY_SERVICE );

            mRunningApps.clear();
            // Each task adds its top package, so a package can appear more than once.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1000);
            for (ActivityManager.RunningTaskInfo task: taskInfo) {
                mRunningApps.add(task.topActivity.getPackageName());
            }
        }

        // Only the first entry for this app's own package is removed.
        mRunningApps.remove(c.getPackageName());

        // The internal list is returned, so the next call rewrites what the caller holds.
        return mRunningApps;
    }

    /**
     * Notifications are dropped while stopped. Listeners run on the handler thread, not the
     * caller's.
     */
    public synchronized void notifyRunningAppStateListeners(final String  pkg) {
        if (!mStarted) return;
          mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator iterator = mRunningAppsListeners.iterator(); iterator.hasNext();) {
                    RunningAppsListener listener = (RunningAppsListener) iterator.next();
                    listener.onRunningAppChanged(pkg);
                }
            }
         });
    }
    /**
     * Resends the current app to all listeners even though it has not changed.
     */
    public void recallListeners() {
        onRunningAppChanged(mCurrentRunningApp);
    }

    public void removeListener(RunningAppsListener listener) {
        mRunningAppsListeners.remove(listener);
    }
    public void reset(){
        // "" matches no real package, so the first reported app always counts as a change.
        mCurrentRunningApp = "";
        Size windowSize = DisplayHelper.getScreenSize(Gtaf.getContext());
        mWindowBounds = new Rect(0, 0, windowSize.width, windowSize.height);
    }

    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    protected boolean mStarted = false;
    /**
     * Calling start twice does nothing; the handler thread is made only once.
     */
    public synchronized void start() {
        if (mStarted) return;

        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler =  new Handler(mThread.getLooper());

        mStarted = true;
    }
    @SuppressLint("NewApi")
    public synchronized void stop() {
        if (!mStarted) return;
        // Listeners are cleared, so they must register again after the next start.
        mRunningAppsListeners.clear();


        // Pending notifications are discarded before the looper quits.
        mAsyncHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quitSafely();
        mThread = null;
        mAsyncHandler = null;
        mStarted = false;
    }

    public void updateCurrentRunningApp(String pkgName){
        if (!mStarted) {
            LogHelper.log(TAG, "not started");
            return;
        }

        // The package is checked again here because the current app may have changed while the
        // two-argument call was queued.
        if (!pkgName.equals(mCurrentRunningApp)){
            onRunningAppChanged(pkgName);
        }
    }
    public synchronized void updateCurrentRunningApp(final String pkgName, final String className){
        if (!mStarted) return;

        if (pkgName.equals(mCurrentRunningApp)) return;

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null class name skips the check. Otherwise the package-manager lookup runs on
                // the handler thread.
                if (className!=null && !isAllowed(pkgName, className)) return;

                RunningAppsManager.i().updateCurrentRunningApp(pkgName);
            }
        });
    }
    
    
    public interface RunningAppsListener {
        void onRunningAppChanged(String pkg);
    }
 
}
