/*
 * A foreground service that takes action intents, queues each one on its own background
 * HandlerThread, and dispatches on the action string. The actions start or stop the app-closing
 * ActionController, turn the persistent notification mode on or off, recover after the system
 * restarts the service, or reload the database. A static sInstance is set in onCreate and cleared
 * in release, so static helpers such as postAccessibilityEvent and invokeStopActions can reach the
 * running service and do nothing when there is none. Accessibility events pass through the same
 * queue to a UiTaskManager, but only while UI tasking is enabled. Several paths end in
 * unloadAction when the service is not activated, and that stops the service.
 */
package com.privenex.killalm.logic;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.killalm.App;
import com.privenex.killalm.appstate.AppStateSettings;
import com.privenex.killalm.db.DbHelper;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.taflib.helpers.PrefChangeListener;
import com.privenex.taflib.helpers.LauncherHelper;
import com.privenex.uitasks.UiTaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppService extends Service implements PrefChangeListener {
    public static String TAG = "AppService";
    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_RESULT = "dataResult";
    public static String KEY_ERROR = "keyError";
    public static String KEY_STATE = "dataState";
    public static String EXTRA_ARGS = "extraArgs";

    public static String ARG_APPS = "com.privenex.killalm.arg.app";
    public static String ARG_FROM_NOTIFICATION = "com.privenex.killalm.arg.fromNotification";
    public static String ARG_FROM_WIDGET = "com.privenex.killalm.arg.fromWidget";
    public static String ARG_EVENT = "com.privenex.killalm.arg.event";

    public static String ACTION_START_CLOSING = "com.privenex.killalm.action.startActions";
    public static String ACTION_STOP_ACTIONS = "com.privenex.killalm.action.stopActions";
    public static String ACTION_ACTIVATE = "com.privenex.killalm.action.activate";
    public static String ACTION_DEACTIVATE = "com.privenex.killalm.action.deactivate";
    public static String ACTION_PROCESS_ACCESSIBILITY_EVENT = "com.privenex.killalm.action.processAccessibilityEvent";

    // if the service is interrupted
    public static String ACTION_RECOVER = "com.privenex.killalm.action.recover";
    public static String ACTION_IS_RUNNING = "com.privenex.killalm.action.isRunning";
    public static String ACTION_RELOAD_DB = "com.privenex.killalm.action.reloadDB";

    public long UPDATE_NOTIFICATION_DELAY = 20000;

    /**
     * Set in onCreate and cleared by release from onDestroy; every static accessor below checks it
     * for null and returns false or does nothing when it is null.
     */
    private static AppService sInstance;
    Context mContext;
    /**
     * Set only by activateAction and cleared by deactivateAction, both on the handler thread, but
     * also read by onPrefChanged, hence volatile.
     */
    volatile boolean mActivated;
    TelephonyManager mTelephonyManager;
    ActionController mActionController;
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;
    Notification mNotification;

    NavigationKeysWatcher mNavigationKeysWatcher;
    UiTaskManager mUiTaskManager;
    String mActiveLauncher = "";
    volatile boolean mShowProgressWindow = true;
    /**
     * Gates processAccessibilityEvent: while false, every queued event is dropped and its source
     * node recycled.
     */
    volatile Boolean mEnableUiTasking = false;
    volatile boolean mIsClosingApps = false;

    public static boolean isClosingApps() {
        if (sInstance != null) {
            return sInstance.mIsClosingApps;
        }
        return false;
    }

    public static boolean isUiTaskingEnabled() {
        if (sInstance != null) {
            return sInstance.mEnableUiTasking;
        }
        return false;
    }

    /**
     * Stores the manager before raising the flag, and captures the default launcher package and
     * the show-progress setting as they are at this moment; later setting changes are not picked
     * up until the next call.
     */
    public static void enableUiTasking(UiTaskManager uiTaskManager) {
        if(sInstance != null) {

            sInstance.mUiTaskManager = uiTaskManager;
            sInstance.mEnableUiTasking = true;
            AppAccessibilityService.updateServiceState(true);

            sInstance.mActiveLauncher = LauncherHelper.getDefaultLauncherPackage(sInstance.mContext);
            sInstance.mShowProgressWindow = App.settings().getShowProgressWindow();
        }
    }

    public static void disableUiTasking() {
        if(sInstance != null) {
            sInstance.disableUiTaskingImpl();
        }
    }

    public static void invokeStopActions() {
        if(sInstance != null) {
            sInstance.stopActionsAsync();
        }
    }

    public static void postAccessibilityEvent(AccessibilityEvent event) {
        if(sInstance != null && event != null) {
            sInstance.postAccessibilityEventAsync(event);
        }
    }


    public static AppService i() {
        return sInstance;
    }

    public AppService() {
    }

    /**
     * Runs from onCreate, so the handler thread exists before the first onStartCommand posts to
     * mAsyncHandler.
     */
    private void init() {
        startThreads();
        mActivated = false;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mActionController = new ActionController(mContext);
        mNavigationKeysWatcher = new NavigationKeysWatcher(mContext);
    }

    /**
     * Any failure here is swallowed and leaves mAsyncHandler null; postTask then skips every task,
     * and the post in onStartCommand throws inside its own try, so actions are dropped.
     */
    private void startThreads() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
        }
    }

    /**
     * quitSafely still runs messages that are already due, then ends the looper; clearing
     * mAsyncHandler makes postTask ignore anything queued afterwards.
     */
    private void stopThreads() {
        try {
            if (mThread != null) {
                mThread.quitSafely();
                mThread = null;
            }

            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        } catch (Exception e) {
        }
    }


    public Context getContext() {
        return mContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * startForeground is called at once with an empty notification, and sInstance is published
     * before init builds the controller, the watcher and the thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = this;
        mNotification = NotificationUtil.buildEmptyNotification(this);
        startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Registered in activateAction and removed in deactivateAction, so it only reacts while the
     * service is activated, unless a change races with deactivation.
     */
    @Override
    public void onPrefChanged(String pref) {
        if(pref.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            // The chained assignment also replaces mContext, so later notifications and controller
            // starts use the newly localized context.
            Context context = mContext = App.getLocalizedContext();
            mNotification = NotificationUtil.buildNotification(context);
            if (mActivated)
                NotificationUtil.updateNotification(context, NotificationUtil.NOTIFICATION_ID, mNotification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on every start command with the current notification so the service stays in
        // the foreground state.
        startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);
        Intent finalIntent = null;
        String action = "";
        ResultReceiver receiver = null;

        // With START_STICKY the system recreates a killed service and passes a null intent, which
        // is turned into a recover request here.
        if (intent == null) {
            action = ACTION_RECOVER;
            finalIntent = new Intent(action);

        } else {
            intent.getAction();
            action = intent.getAction();
            receiver = intent.getParcelableExtra(KEY_RECEIVER);
            finalIntent = intent;
        }

        // An intent without an action is not queued, because processAction calls equals on the
        // action and would throw on null.
        if (action != null) {
            try{
                mAsyncHandler.post(new ProcessActionTask(this, finalIntent, receiver));

            }catch(Exception e){
            }

        }
        // Asks the system to recreate the service after it is killed, which leads back to the
        // null-intent recover branch above.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Runs one start command on the handler thread; if the weak reference is already cleared when
     * it runs, the action is skipped.
     */
    public class ProcessActionTask implements Runnable {
        WeakReference<AppService> outerPtr;
        Intent intent;
        ResultReceiver receiver;

        public ProcessActionTask(AppService service, Intent intent, ResultReceiver receiver) {
            this.outerPtr = new WeakReference<AppService>(service);
            this.intent = intent;
            this.receiver = receiver;
        }

        @Override
        public void run() {
            AppService service = outerPtr.get();
            if (service == null) {
                return;
            }
            // The first task replaces the service's own context with the localized one; once
            // onPrefChanged or an earlier task has done that, this check is false.
            if(service.mContext == service) {
                service.mContext = App.getLocalizedContext();
            }
            service.processAction(intent, receiver);
        }
    }

    public void postTask(Runnable task) {
        if (mAsyncHandler != null) {
            mAsyncHandler.post(task);
        }
    }
    /**
     * Reads the source node, package name and event type now, on the caller's thread, and queues
     * only those values rather than the event object.
     */
    public void postAccessibilityEventAsync(AccessibilityEvent event) {
        if(event != null) {

            final AccessibilityNodeInfo source = event.getSource();

            // String concatenation turns a null package name into the text "null" instead of
            // passing null on.
            final String packageName = ""+event.getPackageName();
            final int eventType = event.getEventType();
            postTask(new Runnable() {
                @Override
                public void run() {
                    processAccessibilityEvent(packageName, eventType, source);
                }
            });
        }
    }

    /**
     * Runs on the handler thread. Every early exit recycles the source node itself; on the normal
     * path the node is handed to handleEvent and not recycled here.
     */
    public void processAccessibilityEvent(String packageName, int eventType, AccessibilityNodeInfo source) {
        try {
            if(!mEnableUiTasking) {
                if(source != null)
                    source.recycle();
                return;
            }

            boolean shouldDisable = false;
            PowerManager powerMgr = (PowerManager) mContext.getSystemService(POWER_SERVICE);
            // isInteractive is false when the screen is off, which alone is enough to end UI
            // tasking.
            shouldDisable = !powerMgr.isInteractive();

            // the screen is turned off,
            // or the home key was pressed while the controller is not already stopping
            if(!mActionController.isStopping() && mNavigationKeysWatcher.homeKeyPressed()) {
                shouldDisable = true;
            }

            // invokeStopActions only queues stopCloseAction, so the actual stop runs after this
            // task returns, on the same thread.
            if(shouldDisable) {
                disableUiTasking();
                invokeStopActions();

                if(source != null)
                    source.recycle();
                return;
            }

            if(mUiTaskManager != null) {
                mUiTaskManager.handleEvent(packageName, eventType, source);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the handler thread. Any action not matched below, such as ACTION_IS_RUNNING, is
     * ignored, and the method always returns true.
     */
    public boolean processAction(Intent intent, ResultReceiver receiver) {

        if (intent.getAction().equals(ACTION_START_CLOSING)) {
            // A start that returns false (missing start conditions or an invalid accessibility
            // service) stops the whole service, unless the persistent mode is on.
            if(!startCloseAction(intent, receiver)){
                if(!mActivated) {
                    unloadAction(null, null);
                }
            }

        } else if (intent.getAction().equals(ACTION_STOP_ACTIONS)) {
            stopCloseAction(intent, receiver);

        }else if (intent.getAction().equals(ACTION_ACTIVATE)) {
            activateAction(intent, receiver);

        } else if (intent.getAction().equals(ACTION_DEACTIVATE)) {
            deactivateAction(intent, receiver);

        } else if (intent.getAction().equals(ACTION_RECOVER)) {
            recoverAction(receiver);

        } else if (intent.getAction().equals(ACTION_RELOAD_DB)) {
            reloadDB(receiver);

        }
        return true;
    }

    public void recoverAsync() {
        postTask(new Runnable() {
            @Override
            public void run() {
                recoverAction(null);
            }
        });
    }
    /**
     * Does nothing when already activated. Otherwise it reactivates only if start conditions hold,
     * the accessibility service is valid, and either the activated setting or the
     * show-notification setting is on; in every other case it unloads the service. It returns
     * false only if an exception is caught.
     */
    public boolean recoverAction(ResultReceiver receiver) {
        boolean ret = false;
        try {
            if(!mActivated) {
                if(ServerManager.hasStartConditions() && AppAccessibilityService.isValid() && (App.settings().getServerActivated() || App.settings().getShowNotification())) {
                    activateAction(null, null);
                }else {
                    unloadAction(null, null);
                }
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Idempotent: a second call returns true without touching settings or the notification.
     * mActivated is set last, so if any earlier step throws, the flag stays false and the method
     * returns false.
     */
    public boolean activateAction(Intent intent, ResultReceiver receiver) {
        boolean ret = false;
        try {
            if (mActivated) {
                ret = true;
                return ret;
            }
            App.settings().setServerActivated(true);
            App.settings().getPrefs().addPrefsListener(this);

            mNotification = NotificationUtil.buildNotification(mContext);
            NotificationUtil.updateNotification(mContext, NotificationUtil.NOTIFICATION_ID, mNotification);

            mActivated = true;
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * Clears the flag and persisted setting first and removes the pref listener, then always
     * finishes with unloadAction, which stops the service.
     */
    public boolean deactivateAction(Intent intent, ResultReceiver receiver) {
        boolean ret = false;
        try {
            mActivated = false;
            App.settings().setServerActivated(false);
            App.settings().getPrefs().removePrefsListener(this);
            boolean fromNotification = intent != null && intent.hasExtra(ARG_FROM_NOTIFICATION);

            // The ARG_FROM_NOTIFICATION extra counts by its presence alone. In that case the
            // notification panel is closed and show-notification is switched off, so recoverAction
            // no longer has that setting as a reason to reactivate.
            if(fromNotification) {
                if(AppAccessibilityService.i() != null)
                    AppAccessibilityService.i().closeNotificationPanel();
            }
            if(fromNotification) {
                App.settings().setShowNotification(false);
            }

            unloadAction(null, null);

            ret = true;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Returns false when start conditions are missing (after alerting and deactivating) or when
     * the accessibility service is invalid. It returns true when the controller is already running
     * or after a start attempt, including one the controller rejected.
     */
    public boolean startCloseAction(Intent intent, ResultReceiver receiver) {
        boolean fromNotification = false;
        boolean fromWidget = false;
        boolean ret = false;
        try {

            fromNotification = intent.hasExtra(ARG_FROM_NOTIFICATION);
            fromWidget = intent.hasExtra(ARG_FROM_WIDGET);


            if(!ServerManager.hasStartConditions()) {
                ServerManager.alertStartConstraints(mContext);
                deactivateAction(null,null);
                return false;
            }

            if (mActionController.isRunning()) {
                ret = true;
                return ret;
            }

            // An invalid accessibility service resets the stored closed-apps state before
            // alerting; note this check comes after the already-running check.
            if(!AppAccessibilityService.isValid()) {
                AppStateSettings.i().resetClosedApps();
                ServerManager.alertAccessibilityError(mContext);
                return false;
            }
            if(fromNotification) {
                AppAccessibilityService.i().closeNotificationPanel();
            }
            ArrayList<String> appsList = null;

            if(intent.hasExtra(ARG_APPS)) {
                appsList = intent.getStringArrayListExtra(ARG_APPS);

            }

            // With show-result on, a start from the app itself gives true while a widget or
            // notification start gives false; with it off, the value is true only when ARG_APPS
            // supplied a list.
            boolean toastAndExit = false;
            // toast results after ending the process
            if(App.settings().getShowResult()) {
                toastAndExit = !fromWidget && !fromNotification;
            } else {
                toastAndExit = appsList != null;
            }

            // Started before the controller so a home press during closing is seen; start also
            // clears any press latched earlier.
            mNavigationKeysWatcher.start();
            // from Android 10 the accessibility service instance is passed as the context
            Context context = mContext;
            // On API 29 and later the accessibility service instance is passed as the second
            // context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context = AppAccessibilityService.i();
            }

            // If the controller refuses to start, stopCloseAction undoes the watcher and
            // notification and may unload the service. Only a real start sets mIsClosingApps.
            if(!mActionController.start(mContext, context, appsList, toastAndExit) ) {
                stopCloseAction(null, null);
            }else {
                mIsClosingApps = true;
                mNotification = NotificationUtil.buildNotification(mContext);
                NotificationUtil.updateNotification(mContext, NotificationUtil.NOTIFICATION_ID, mNotification);
            }

            ret = true;
        } catch (Exception e) {
        }

        return ret;

    }

    public void stopActionsAsync() {
        postTask(new Runnable() {
            @Override
            public void run() {
                stopCloseAction(null, null);
            }
        });
    }

    /**
     * The flag is cleared before the manager is dropped, so an event task on the handler thread
     * that checks the flag afterwards returns before reading mUiTaskManager.
     */
    public void disableUiTaskingImpl() {
        mEnableUiTasking = false;
        AppAccessibilityService.updateServiceState(false);
        mUiTaskManager = null;
    }

    /**
     * mIsClosingApps is cleared outside the try, so it is false even if rebuilding the
     * notification or stopping the controller throws.
     */
    public boolean stopCloseAction(Intent intent, ResultReceiver receiver) {
        boolean ret = false;
        mIsClosingApps = false;

        try {
            mNotification = NotificationUtil.buildNotification(mContext);
            NotificationUtil.updateNotification(mContext, NotificationUtil.NOTIFICATION_ID, mNotification);

            mNavigationKeysWatcher.stop();

            if (mActionController.isRunning()) {
                mActionController.stop();
            }

            if(!mActivated) {
                unloadAction(null, null);
            }

            ret = true;
        } catch (Exception e) {
        }


        return ret;
    }

    /**
     * Blocks the handler thread for 500 ms so the controller can wind down, and any queued tasks
     * wait behind it. stopSelf then leads to onDestroy, where release ends the thread and clears
     * sInstance.
     */
    public boolean unloadAction(Intent intent, ResultReceiver receiver) {
        boolean ret = false;
        try {
            mNavigationKeysWatcher.stop();

            if (mActionController.isRunning()) {
                mActionController.stop();
            }

            try {
                // wait for ActionController to stop
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            stopSelf();

            ret = true;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * After this, postTask drops tasks and the static helpers see no instance.
     */
    public void release() {
        stopThreads();
        sInstance = null;
    }

    /**
     * Swaps the database helper instance, then stops the service if it is not activated, as after
     * a one-off closing run.
     */
    public boolean reloadDB(ResultReceiver receiver) {
        boolean ret = false;
        try {
            DbHelper.reloadInstance();
            if(!mActivated) {
                unloadAction(null, null);
            }
            ret = true;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Sends with error code 0.
     */
    public void sendResult(ResultReceiver receiver, int action, boolean bResult) {
        sendResult(receiver, action, bResult, 0);
    }

    /**
     * The action is sent as the result code, and the bundle carries KEY_RESULT and KEY_ERROR. A
     * null receiver makes receiver.send throw a NullPointerException.
     */
    public void sendResult(ResultReceiver receiver, int action, boolean bResult, int error) {
        Bundle data = new Bundle();
        data.putBoolean(KEY_RESULT, bResult);
        data.putInt(KEY_ERROR, error);

        receiver.send(action, data);
    }
}
