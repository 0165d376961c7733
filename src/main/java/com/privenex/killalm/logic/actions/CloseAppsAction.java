/*
 * Closes a set of apps by force-stopping each one through a UiTaskManager bound to the
 * accessibility service, optionally behind an overlay wait screen that shows progress. Control
 * runs from execute to onExecute to start, which builds the package list and either shows the
 * overlay, whose onShown starts the tasks, or calls startTasks directly. Task callbacks collect
 * closed packages, and onTasksCompleted checks which are still running, records them and posts
 * completeAction, which ends in stop and the teardown in onStopped. The volatile flags and
 * copy-on-write lists are shared between the task callbacks and the Handler created in execute, so
 * execute must run on a thread with a Looper.
 */
package com.privenex.killalm.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.appstate.AppStateSettings;
import com.privenex.killalm.appstate.AppStateUtil;
import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.logic.AppAccessibilityService;
import com.privenex.killalm.logic.AppService;
import com.privenex.killalm.logic.ServerSettings;
import com.privenex.killalm.logic.SystemUtil;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.taflib.helpers.MiuiDetector;
import com.privenex.taflib.helpers.AppInfoHelper;
import com.privenex.taflib.helpers.LauncherHelper;
import com.privenex.taflib.helpers.ShowToastTask;
import com.privenex.uitasks.OverlayListener;
import com.privenex.uitasks.StartTasksRunnable;
import com.privenex.uitasks.UiTaskManager;

import state.StateHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uitargets.TaskTarget;

public class CloseAppsAction
{
    public static String TAG = CloseAppsAction.class.getSimpleName();
    /**
     * Package of the system settings app, resolved in the static block. It is removed from the app
     * list, appended as the last force-stop target, and filtered out of progress names and closed
     * results.
     */
    static String SETTINGS_PACKAGE = null;

    protected ActionManager mActionManager;
    protected volatile boolean mDimScreen;
    protected volatile boolean mRunning;
    /**
     * True while tasks are handed to the UiTaskManager; cancel, completeAction and onStopped call
     * stopTasks only when it is set.
     */
    volatile boolean mTasksStarted = false;
    volatile boolean mStopping = false;
    /**
     * When true, completeAction opens the result screen and keeps the overlay up for 1000 ms
     * instead of 500 ms.
     */
    volatile boolean mShowResult = false;

    volatile boolean mCancelled;
    protected Context mContext;
    Handler mHandler;
    List<String> mApps;
    /**
     * Packages passed by the caller; when empty, loadApps picks them from settings instead.
     */
    List<String> mSelectedApps;
    /**
     * Packages whose tasks completed, excluding settings; filled from task callbacks.
     */
    List<String> mClosedApps;
    /**
     * Closed packages that were still found running afterwards.
     */
    List<String> mPersistentApps;


    OverlayWaitScreen mOverlayWaitScreen;

    UiTaskManager mUiTaskManager;

    protected int mTimeout;


    static {
        // Resolves the settings package when the class loads and stores it in
        // LauncherHelper.settingsPackage, so later loads reuse it. The default is
        // com.android.settings; if the package manager lists any activity for ACTION_SETTINGS, the
        // first match's package replaces it. An empty result or an exception keeps the default.
        Context context = App.getContext();

        String settingsPackage = LauncherHelper.settingsPackage;
        if (settingsPackage == null)
        {
            LauncherHelper.settingsPackage = "com.android.settings";

            try
            {
                Intent intent  = new Intent(Settings.ACTION_SETTINGS);
                List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if ((resolveInfo != null)  && (resolveInfo.size() > 0)) {
                    LauncherHelper.settingsPackage = resolveInfo.get(0).activityInfo.packageName;
                }
            }
            catch (Exception e)
            {

            }

             settingsPackage =  LauncherHelper.settingsPackage;
        }

        SETTINGS_PACKAGE = settingsPackage;
    }

    public CloseAppsAction(Context context, Context overlayContext,ActionManager actionManager, List<String> apps)
    {
        mContext = context;
        mRunning = false;
        mActionManager = actionManager;
        mDimScreen = false;
        mCancelled = false;
        // Copy-on-write lists let task callbacks add entries while other code iterates, and let
        // loops remove from the list they walk, since each iterator uses a snapshot.
        mApps = new CopyOnWriteArrayList();
        mClosedApps = new CopyOnWriteArrayList();
        mOverlayWaitScreen = new OverlayWaitScreen(context, overlayContext);





        mPersistentApps = new CopyOnWriteArrayList();
        // One hour, used by the no-argument waitForCompletion.
        mTimeout = 3600000;



        mSelectedApps = new CopyOnWriteArrayList();


        if (apps!= null) {
            mSelectedApps.addAll(apps);
        }

        mTasksStarted = false;
    }



    /**
     * Builds the package list from settings. In close-all mode SystemUtil.getApps fills it through
     * its third argument when user apps are enabled and its fifth when system apps are enabled;
     * with both disabled it stays empty. Exception apps are then removed, and so are recorded
     * failures when the failure list is shown. In custom mode a stored app is kept only if its
     * kind is enabled and it is not already stopped. Example: A (user, running), B (system), C
     * (user, stopped) with only user apps enabled give [A].
     */
    public static List<String> loadApps(Context context)
    {
        List apps = new ArrayList<String>();

        if (SettingsHelper.i().getCloseAll())
        {

            if ((SettingsHelper.i().getCloseUserApps()) && (!SettingsHelper.i().getCloseSystemApps())) {
                SystemUtil.getApps(App.getContext(), null, apps,null, null);

            } else if ((SettingsHelper.i().getCloseSystemApps()) && (!SettingsHelper.i().getCloseUserApps())) {
                SystemUtil.getApps(App.getContext(), null, null,null,apps);

            }
            else if ((SettingsHelper.i().getCloseUserApps()) && (SettingsHelper.i().getCloseSystemApps())) {
                SystemUtil.getApps(App.getContext(), null,apps,null, apps);
            }

            for (AppEntity excapp: ExceptionAppDB.getAll()){
                apps.remove(excapp.getPackage());
            }

            if(App.settings().getShowClosingFailureList()){
                for (AppEntity excapp: PersistentAppDB.getAll()){
                    apps.remove(excapp.getPackage());
                }
            }

        } else {

            List<AppEntity>  customApps = CustomAppDB.getAll();
            for (AppEntity appEntity : customApps)
            {
                if( (SystemUtil.isSystemApp(appEntity.getPackage()) && !SettingsHelper.i().getCloseSystemApps()) ||
                        (!SystemUtil.isSystemApp(appEntity.getPackage()) && !SettingsHelper.i().getCloseUserApps())
                ){
                    continue;
                }

                if(SystemUtil.isAppStopped(appEntity.getPackage())){
                    continue;
                }

                apps.add(appEntity.getPackage());

                //removed from the failure list before closing it again
                PersistentAppDB.delete(appEntity.getPackage());

            }

        }

        // Settings is removed here because startTasks appends it separately as the final target.
        apps.remove(SETTINGS_PACKAGE);


        return apps;
    }



    /**
     * Prepares and launches a run, returning false when there is nothing to close or any step
     * throws. A new UiTaskManager is bound to the current accessibility service instance, and
     * listeners and any overlay left from earlier use are cleared before the list is loaded.
     */
    private boolean start(){

        boolean ok = true;
        try{
            mUiTaskManager = new UiTaskManager(AppAccessibilityService.i());

            mOverlayWaitScreen.removeAllListeners();

            if(mOverlayWaitScreen.isShown()){
                mOverlayWaitScreen.hide();
            }


            // In custom mode mApps becomes the same list object as mSelectedApps, so the removals
            // below also change mSelectedApps.
            loadAppList(mContext);

            if(AppStateUtil.isAppStateEnabled()){
                for (String app:AppStateSettings.i().getClosedApps()){
                    mApps.remove(app);
                }
            }





            if(!mApps.isEmpty()){

                // Tasks start only once the overlay is actually visible. Hiding the overlay or
                // failing to show it ends the action, and its close button cancels it.
                mOverlayWaitScreen.addListener(new OverlayListener() {
                    @Override
                    public void onPreHide() {

                        if (isRunning())
                        {
                            onActionCompleted();
                        }
                    }

                    @Override
                    public void onHidden() {

                    }

                    @Override
                    public void onPreShow() {

                    }

                    @Override
                    public void onShown() {
                        if(isRunning()){
                            startTasks();
                        }
                    }

                    @Override
                    public void onCloseClicked() {
                        cancel();
                    }

                    @Override
                    public void onShowFailed() {

                        if (isRunning())
                        {
                            onActionCompleted();
                        }
                    }
                });



                // Without the progress window the tasks start at once and no overlay is shown.
                // mDimScreen comes from execute, where the one-argument form passes false.
                if(App.settings().getShowProgressWindow()) {
                    if(mDimScreen){
                        mOverlayWaitScreen.dim();
                    }else {
                        mOverlayWaitScreen.undim();
                    }
                    mOverlayWaitScreen.show();
                } else {
                    startTasks();
                }

            } else {

                // With nothing to close the user is told why, and false makes execute fail so
                // ActionManager drops the action. Close-all mode reports no running apps; custom
                // mode reports the selected apps as already closed.
                if (SettingsHelper.i().getCloseAll()) {
                    String msg = mContext.getResources().getString(R.string.msg_noRunningApps);
                    AppInfoHelper.runOnMainThread(new ShowToastTask(mContext, msg));
                } else {
                    String msg = mContext.getResources().getString(R.string.msg_selectedAppsAreClosed);
                    AppInfoHelper.runOnMainThread(new ShowToastTask(mContext, msg));
                }

                ok = false;


            }
        } catch (Exception e){
            ok = false;
        }

        return ok;

    }


    /**
     * Both flags are set first so that callbacks still in flight see the cancellation. Tasks are
     * stopped only if they were started, and the overlay is hidden through its UI-thread variant.
     */
    public void cancel()
    {
        mCancelled = true;
        mStopping = true;

        if (mTasksStarted)
        {
            stopTasks();
        }

        if (mOverlayWaitScreen.isShown())
        {
            mOverlayWaitScreen.hideOnUI();
        }
        // stop is posted rather than called directly. The isRunning check avoids a second stop
        // when hiding the overlay already ended the action through onPreHide.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning())
                {
                    stop();
                }

            }
        });

    }



    /**
     * Finishes a run on the Handler's thread, doing nothing if the action already stopped. It
     * stops remaining tasks, sends a back action on MIUI and optionally opens the result screen.
     * It then stops the action, at once when no overlay is shown, or after a delay that first
     * hides it. An exception still leads to onActionCompleted.
     */
    public void completeAction()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning())
                {
                    mStopping = true;
                    try
                    {
                       if(mTasksStarted) {
                           stopTasks();
                       }

                        System.gc();

                        if (MiuiDetector.isMiui())
                        {
                            AppAccessibilityService.performBackAction();
                        }
                        // Delay before hiding the overlay: 500 ms normally, 1000 ms when the
                        // result screen was just opened.
                        int time = 500;
                        if (mShowResult)
                        {
                            mActionManager.showResult();
                            time = 1000;

                        }

                        if(!mOverlayWaitScreen.isShown()){
                            onActionCompleted();
                        }else {
                            mHandler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    if (isRunning()) {
                                        if (mOverlayWaitScreen.isShown())
                                        {

                                            mOverlayWaitScreen.hide();
                                        }
                                    }

                                    onActionCompleted();
                                }
                            }, time);
                        }

                    }
                    catch (Exception e)
                    {
                        onActionCompleted();
                    }
                }
            }
        });
    }

    public synchronized boolean execute(boolean showResult){
        return execute(false, showResult);
    }

    /**
     * Same contract as Action.execute: a running action returns true, and mRunning is set only
     * when onExecute succeeds. The flags are stored before onExecute because start reads
     * mDimScreen and completeAction reads mShowResult.
     */
    public synchronized boolean execute(boolean dimScreen, boolean showResult)
    {
        if (mRunning) {
            return true;
        }
        mDimScreen = dimScreen;
        mShowResult  = showResult;
        boolean ok = true;
        try
        {
            mHandler = new Handler();
            if (!onExecute()) {
                ok = false;
            }
        }
        catch (Exception e)
        {
            ok = false;
        }

        if (ok) {
            mRunning = true;
        }

        return ok;
    }

    public  OverlayWaitScreen getWaitScreen() {
        return mOverlayWaitScreen;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    public synchronized boolean isStopping()
    {
        return mStopping;
    }

    /**
     * Uses the caller's list when one was given; otherwise loadApps supplies a plain ArrayList.
     */
    public  void loadAppList(Context context)
    {
        if (mSelectedApps.isEmpty()) {
            mApps = loadApps(context);
        } else {
            mApps = mSelectedApps;
        }
    }

    public void onActionCompleted()
    {
        stop();
    }

    public boolean onExecute() {
        return start();
    }

    /**
     * Teardown run by stop. Tasks and overlay are stopped first, the service is told to stop UI
     * tasking, the manager's worker thread is quit safely and its handlers dropped. Last,
     * mUiTaskManager is cleared, and onTasksCompleted checks for that before using it.
     */
    public void onStopped() {

        if(mTasksStarted){
            stopTasks();
        }

        if (mOverlayWaitScreen.isShown()) {
            mOverlayWaitScreen.hide();
        }
        AppService.disableUiTasking();

        if (mUiTaskManager.running)
        {
            mUiTaskManager.stop();
        }


        // Failures while releasing the worker thread or handlers are ignored so the teardown
        // continues.
        try {
            HandlerThread handlerThread  = mUiTaskManager.workerThread;
            if(handlerThread!=null) {
                handlerThread.quitSafely();
                mUiTaskManager.workerThread = null;
            }

            if(mUiTaskManager.workerHandler!=null) {
                mUiTaskManager.workerHandler = null;
            }if(mUiTaskManager.nodeHandler!=null) {
                mUiTaskManager.nodeHandler.removeCallbacksAndMessages(null);
                mUiTaskManager.nodeHandler = null;
            }
        } catch (Exception ignored){

        }



        mUiTaskManager= null;

        // If the overlay is still up in error mode, the package it reported as app-locked is
        // brought back to the front through its launch intent; a package without one is skipped.
        if ((mOverlayWaitScreen.isShown()) && (mOverlayWaitScreen.isErrorLayout())){


            Context context = mContext;
            String lockedPackage = mOverlayWaitScreen.getAppLockPackage();
            PackageManager packageManager = context.getPackageManager();
            try
            {
                Intent intent = packageManager.getLaunchIntentForPackage(lockedPackage);
                if (intent != null)
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    if (!(context instanceof androidx.appcompat.app.AppCompatActivity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
            catch (Exception e) {
            }

        }


    }




    /**
     * Turns mApps into force-stop targets and posts them to the manager's worker handler with a
     * callback that tracks progress and outcome. Example: mApps [A, B] gives targets [A, B,
     * settings].
     */
    public void startTasks()
    {
        mTasksStarted = true;
        // The service receives the manager here; onStopped reverses this with disableUiTasking.
        AppService.enableUiTasking(mUiTaskManager);

        com.privenex.uitasks.TaskCallback taskCallback;

        List taskTargets = new ArrayList();
        Iterator appIterator = mApps.iterator();
        String packageName;

        while (appIterator.hasNext())
        {
            packageName = (String)appIterator.next();

            if(StateHolder.isEnabled()) {
            }


            TaskTarget task = new TaskTarget(packageName);

            // On API 33 and above each app target gets a 4000 ms timeout; the settings target
            // keeps its default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                task.timeoutMillis = 4000L;
            }

            task.forceStop = true;
            taskTargets.add(task);

        }

        TaskTarget task = new TaskTarget(SETTINGS_PACKAGE);
        task.forceStop = true;
        taskTargets.add(task);

        taskCallback = new com.privenex.uitasks.TaskCallback() {
            boolean firstTaskCompleted = false;

            // Switches the overlay to error mode for the reported package, which onStopped later
            // reopens.
            public void onAppLockDetected(String packageName) {
                if(mOverlayWaitScreen.isShown()){
                    mOverlayWaitScreen.enableErrorModeOnUi(packageName);

                }
            }

            @Override
            public void onTaskCompleted(com.privenex.uitasks.UiTask uiTask, float progress, boolean isSuccessful) {
                firstTaskCompleted = true;
                if (isSuccessful && (mOverlayWaitScreen.isShown()))
                {
                    mOverlayWaitScreen.enableDefaultModeOnUi()
;

                }

                String appName = uiTask.describe();
                if(!SETTINGS_PACKAGE.equalsIgnoreCase(appName)) {
                    mClosedApps.add(appName);
                }
            }

            @Override
            public void onTaskStarted(com.privenex.uitasks.UiTask uiTask, float progress) {
                // The settings task is shown in progress with a null app name; other tasks use
                // their described name.
                String appName = uiTask.describe();
                if(SETTINGS_PACKAGE.equalsIgnoreCase(appName)){
                    appName = null;
                }

                if (mOverlayWaitScreen.isShown())
                {
                    mOverlayWaitScreen.updateProgress(progress,appName);
                }
            }

            @Override
            public void onTasksCompleted(boolean completed, List<com.privenex.uitasks.UiTask> uiTasks) {
                if(StateHolder.isEnabled()) {
                }

                mStopping = true;
                try {
                    Thread.sleep(300);
                }catch (InterruptedException e) {

                }

                if (!mRunning) {
                    return;
                }


                //apps still pending are marked as secured and not counted as closed
                UiTaskManager uiTaskManager = mUiTaskManager;
                // Each package in the manager's finishedTasks is flagged as secured in
                // ServerSettings and removed from mClosedApps, so it is neither checked below nor
                // stored as a failure. The field is read once into a local because onStopped may
                // null it.
                if(uiTaskManager!=null) {
                    for (String pendingTask : (CopyOnWriteArrayList<String>) uiTaskManager.finishedTasks) {
                        ServerSettings.getInstance().setSecuredApp(pendingTask, true);

                        mClosedApps.remove(pendingTask);

                    }
                }

                // Each closed app that SystemUtil still reports as not stopped counts as a
                // failure.
                for (String app:mClosedApps){
                    boolean stopped = SystemUtil.isAppStopped(app);
                    if(!stopped){
                        mPersistentApps.add(app);
                    }
                }

                // With app-state enabled, failures that have a launch intent move from
                // mPersistentApps to the app-state closed list. Example: failures [A, B] where
                // only A is launchable leave [B] and add [A].
                if (AppStateUtil.isAppStateEnabled())
                {
                    List<String> launchableApps = new ArrayList();
                    for (String app:mPersistentApps){

                        boolean canLaunch =  mContext.getPackageManager().getLaunchIntentForPackage(app) != null;

                        if (canLaunch) {
                            launchableApps.add(app);
                            mPersistentApps.remove(app);

                        }
                    }

                    AppStateSettings.i().addClosedApps(launchableApps);
                }


                // Saving failures and completing are posted to the Handler's thread, where
                // completeAction also runs.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {

                        if (App.settings().getShowClosingFailureList())
                        {
                            for (String app:mPersistentApps){
                                PersistentAppDB.add(new AppEntity(app));
                            }
                        }

                        completeAction();
                    }
                });
            }
        };




        // continueOnFailure is set and this app's own package is added to blockedPackages before
        // the targets are posted.
        mUiTaskManager.continueOnFailure = true;
        mUiTaskManager.blockedPackages.add(mContext.getPackageName());

        // the targets are started on the manager's worker handler
        UiTaskManager uiTaskManager = mUiTaskManager;
        List tasksCopy = new ArrayList();
        tasksCopy.addAll(taskTargets);
        uiTaskManager.workerHandler.post(new StartTasksRunnable(uiTaskManager, tasksCopy, taskCallback, uiTaskManager, taskTargets));

    }




    /**
     * Same as Action.stop: the flag is cleared first, onStopped tears down, pending Handler work
     * is dropped, one waiting thread is woken and the manager reference is released.
     */
    public synchronized void stop() {
        if (!mRunning) return;
        mRunning = false;
        onStopped();
        mHandler.removeCallbacksAndMessages(null);
        notify();
        mActionManager = null;
    }

    /**
     * Removing the overlay listeners means later hiding no longer triggers onPreHide or onShown.
     */
    public void stopTasks(){
        mUiTaskManager.stop();
        mTasksStarted = false;
        mOverlayWaitScreen.removeAllListeners();
    }

    public void waitForCompletion(){
        waitForCompletion(mTimeout);
    }

    /**
     * Blocks until stop's notify or the timeout. It returns at once when not running, and an
     * interrupt is only printed.
     */
    public synchronized void waitForCompletion(int timeoutMillis) {
        if (!mRunning) return;

        long start =System.currentTimeMillis();
        try {
            wait(timeoutMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long end =System.currentTimeMillis();
    }

}
