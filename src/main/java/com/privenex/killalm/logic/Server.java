/*
 * Runs the app's closing work as a foreground service, driven entirely by action intents.
 * onStartCommand keeps the service in the foreground and posts each intent, wrapped in a
 * ProcessActionTask, to one background HandlerThread. processAction then routes it by action
 * string to the matching method, and those methods share the mActivated flag and the
 * ActionController under the service's monitor. When the service is not activated, it stops itself
 * after a one-off action through unloadAction. A null intent, which the system delivers when it
 * restarts a sticky service, is handled as a recover action.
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
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import com.privenex.killalm.App;
import com.privenex.killalm.MainActivity;
import com.privenex.killalm.R;
import com.privenex.killalm.db.DbHelper;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.utils.FeatureUtil;
import com.privenex.killalm.utils.Util;
import com.privenex.taflib.helpers.BasePrefsHelperMultiProcess;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.PhoneHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Server extends Service
implements BasePrefsHelperMultiProcess.PrefsListener{
    public static String TAG = Server.class.getSimpleName();
    
    /**
     * Starts as the application context and is replaced by the localized context when the
     * notification is built or the language changes; it is written from both the main thread and
     * the worker thread.
     */
    Context mContext;
    /**
     * The worker thread and its handler are created in init from onCreate and released in
     * onDestroy; every action runs serially on this one thread, away from the main thread.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;


    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_RESULT   = "dataResult";
    public static String KEY_ERROR   = "keyError";
    public static String KEY_STATE    = "dataState";

    public static String EXTRA_ARGS = "extraArgs";
    /**
     * These strings are built from the package name when the class is initialized, so
     * App.getContext() must already return a context when Server is first loaded.
     */
    public static String ARG_FROM_WIDGET = App.getContext().getPackageName() +".arg.fromWidget";
    public static String ARG_FROM_NOTIFICATION = App.getContext().getPackageName() +".arg.fromNotification";
    public static String ARG_APPS = App.getContext().getPackageName() +".arg.app";

    public static String ACTION_START_CLOSING = App.getContext().getPackageName()+".action.startActions";
    public static String ACTION_STOP_ACTIONS= App.getContext().getPackageName()+".action.stopActions";
    public static String ACTION_IS_RUNNING = App.getContext().getPackageName()+".action.isRunning";
    public static String ACTION_ACTIVATE = App.getContext().getPackageName()+".action.activate";
    public static String ACTION_DEACTIVATE = App.getContext().getPackageName()+".action.deactivate";
    public static String ACTION_RECOVER = App.getContext().getPackageName()+".action.recover";
    public static String ACTION_RELOAD_DB= App.getContext().getPackageName()+".action.reloadDB";
    public static long UPDATE_NOTIFICATION_DELAY = 20000;

    Notification mNotification;
    Notification mEmptyNotification;

    ActionController mActionController;
    /**
     * True only while the user has activated the service persistently; when it is false, actions
     * that finish call unloadAction so the service does not stay alive.
     */
    boolean mActivated;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        LogHelper.log(TAG, "onCreate");
        super.onCreate();
        mContext = this.getApplicationContext();
        mEmptyNotification = NotificationUtil.buildEmptyNotification(mContext);
        // Uses the cheap placeholder notification at once, because the localized one is only built
        // later on the worker thread in ProcessActionTask.
        startForeground(NotificationUtil.NOTIFICATION_ID, mEmptyNotification);
        init();
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();

        stopThreads();
    }

    private void init(){
        startThreads();
        // Activation is reset on every create; the persisted setting is what brings it back,
        // through recoverAction.
        mActivated = false;
        mActionController =  new ActionController();
    }

    private void startThreads(){
        try {
            mThread= new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());

        } catch (Exception e){
            LogHelper.logx(e);
        }
    }

    private  void stopThreads(){
        try {
            if (mThread!= null){
                // quitSafely, available from API 18, lets messages that are already queued finish;
                // quit on older releases drops them.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
                    mThread.quitSafely();
                else
                    mThread.quit();
                mThread = null;
            }

            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        } catch (Exception e){
            LogHelper.logx(e);
        }

    }

    @Override
    public void onPrefChanged(String key) {
        // Only fires while activated, because the listener is added in activateAction and removed
        // in deactivateAction; it rebuilds the notification text in the new language.
        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)){
            mContext = App.getLocalizedContext();
            mNotification = NotificationUtil.buildNotification(mContext);
            NotificationUtil.updateNotification(mContext, NotificationUtil.NOTIFICATION_ID, mNotification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command calls startForeground again with the best notification built so far:
        // the placeholder until ProcessActionTask has built the real one.
        if (mNotification == null)
            startForeground(NotificationUtil.NOTIFICATION_ID, mEmptyNotification);
        else
            startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);

        String action;
        ResultReceiver receiver = null;
        Intent finalIntent = null;
        // START_STICKY below lets the system recreate the service with a null intent, and that
        // case is mapped to a synthetic recover intent.
        if (intent == null){
            LogHelper.log(TAG, "onStartCommand   intent is null" );
            action = ACTION_RECOVER;
            finalIntent = new Intent(ACTION_RECOVER);
        } else {
            LogHelper.log(TAG, "onStartCommand   action : "+intent.getAction());
            action = intent.getAction();
            receiver = intent.getParcelableExtra(KEY_RECEIVER);
            finalIntent = intent;
        }

        // An intent without an action is dropped here and never reaches processAction, which
        // relies on getAction() being non-null.
        if (action != null){
            try {
                if (action != null){
                    // A failure to post is caught and logged, so that start command does nothing
                    // further.
                    mAsyncHandler.post(new ProcessActionTask(this, finalIntent, receiver));

                } else {
                    throw  new Exception("Action is null");
                }
            } catch (Exception e){
                LogHelper.logx(e);
            }
        }
        return START_STICKY;
    }

    /**
     * Holds the service only weakly, so a task still queued does not keep a destroyed service
     * alive; if the service has been collected, the task does nothing.
     */
    protected static class ProcessActionTask implements Runnable {
        WeakReference<Server> outerPtr;
        Intent intent;
        ResultReceiver receiver;
        public ProcessActionTask(Server outer, Intent intent, ResultReceiver receiver){
            outerPtr = new WeakReference<>(outer);
            this.intent = intent;
            this.receiver = receiver;
        }

        @Override
        public void run() {
            Server outer = outerPtr.get();
            if (outer == null)
                return;

            // The first task to run builds the localized notification and puts it in the
            // foreground slot; later tasks reuse it.
            if (outer.mNotification == null){
                outer.mContext = App.getLocalizedContext();
                outer.mNotification = NotificationUtil.buildNotification(outer.mContext);
                outer.startForeground(NotificationUtil.NOTIFICATION_ID, outer.mNotification);
            }

            outer.processAction(intent, receiver);
        }
    }

    protected boolean processAction(Intent intent, ResultReceiver receiver){
        if (intent.getAction().equals(ACTION_START_CLOSING)){
            // When the close could not start (for example during a call) and the service was
            // launched only for this request, it stops itself here.
            if (!startCloseAction(intent, receiver) && !mActivated){
                // if this service was launched just to perform the action then we close
                unloadAction(null,null);
            }
        } else if (intent.getAction().equals(ACTION_STOP_ACTIONS)){
            stopCloseAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_ACTIVATE)){
            activateAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_DEACTIVATE)){
            deactivateAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_RECOVER)){
            recoverAction(receiver);
        }
        else if (intent.getAction().equals(ACTION_RELOAD_DB)){
            reloadDB(receiver);
        }

        // Actions that match no branch are ignored, and the method returns true in every case.
        return true;
    }


    /**
     * Restores state after a restart: if not yet activated, it activates when the start conditions
     * hold and either the activated or the show-notification setting is on, and otherwise stops
     * the service; an already activated service is left unchanged.
     */
    public boolean recoverAction(ResultReceiver receiver) {
        boolean res = false;
        synchronized (this) {
            try {
                if (!mActivated) {
                    if (ServerManager.hasStartConditions() && (App.settings().getServerActivated() || App.settings().getShowNotification()))
                        activateAction(null, null);
                    else
                        unloadAction(null, null);
                }
                res = true;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        return res;
    }

    /**
     * Rebuilds the shared database helper and then stops the service unless it is activated, so a
     * reload request alone does not keep it running.
     */
    public boolean reloadDB(ResultReceiver receiver) {
        boolean res = false;
        synchronized (this) {
            try {
                // reload the database helper instance
                DbHelper.reloadInstance();

                if (!mActivated) {
                    unloadAction(null, null);
                }

                res = true;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        return res;
    }

    /**
     * Idempotent: a second call returns true at once without registering the preference listener
     * again. Persisting the flag is what lets recoverAction re-activate after a restart.
     */
    synchronized public boolean activateAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "activateAction");
        boolean res = false;
        synchronized (this) {
            try {
                if (mActivated)
                    return true;

                App.settings().setServerActivated(true);
                App.settings().addPrefsListener(this);
                mActivated = true;

                res = true;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        return res;
    }

    /**
     * Clears both settings that recoverAction checks, so a system restart will not re-activate the
     * service, and then stops it through unloadAction.
     */
    synchronized public boolean deactivateAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "deactivateAction");
        boolean res = false;
        synchronized (this) {
            try {
                App.settings().setServerActivated(false);
                App.settings().setShowNotification(false);
                App.settings().removePrefsListener(this);

                mActivated = false;

                unloadAction(null, null);

                res = true;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        return res;
    }

    protected void sendResult(ResultReceiver receiver, int resultCode, boolean success){
        sendResult(receiver, resultCode, success, 0);
    }

    /**
     * Packs the success flag and error code into a Bundle under KEY_RESULT and KEY_ERROR; receiver
     * must not be null. The three-argument overload sends an error of 0.
     */
    protected void sendResult(ResultReceiver receiver, int resultCode, boolean success, int error){
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RESULT, success);
        bundle.putInt(KEY_ERROR, error);
        receiver.send(resultCode, bundle);
    }

    /**
     * Close background running apps and processes.
     */
    synchronized public boolean startCloseAction(Intent intent, ResultReceiver receiver){
        LogHelper.log(TAG, "startCloseAction");
        boolean res = false;

        try {

            // Only the presence of these extras matters; their values are never read.
            boolean fromNotification = intent.hasExtra(ARG_FROM_NOTIFICATION);
            boolean fromWidget = intent.hasExtra(ARG_FROM_WIDGET);

            // we close the notification panel anyway
            if (fromNotification)
                Util.closeNotificationPanel();


            // Missing start conditions prompt the user, then deactivate, which also clears the
            // settings and stops the service.
            if (!ServerManager.hasStartConditions()){
                alertStartConstraints();
                deactivateAction(null, null);
                return false;
            }

            // A close already in progress is not started twice; the caller gets true, so the
            // service is not unloaded.
            if (mActionController.isRunning())
                return true;


            if (PhoneHelper.isCallActive(mContext)) {
                LogHelper.log(TAG, "Call active ! ");
                return false;
            }

            // Without a usable accessibility service, MainActivity is brought forward with the
            // error action instead.
            if (!AppAccessibilityService.isValid()){
                Intent launchIntent = new Intent(mContext, MainActivity.class);
                launchIntent.setAction(MainActivity.ACTION_ACCESSIBILITY_ERROR);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                mContext.startActivity(launchIntent);
                return false;
            }

            ArrayList<String> selectedPackages = null;
            if (intent.hasExtra(ARG_APPS)){
                selectedPackages = intent.getStringArrayListExtra(ARG_APPS);
            }

            boolean needResult = App.settings().getShowResult();
            // With the show-result setting on, a result is wanted only when the request came from
            // neither the widget nor the notification; with it off, a result is wanted only when
            // explicit packages were given. For example, setting on and launched from the widget
            // gives false; setting off with ARG_APPS present gives true.
            needResult = needResult ? (fromWidget || fromNotification) == false: selectedPackages != null;

            res = mActionController.start(selectedPackages, needResult);
            // A failed start is cleaned up here, which also unloads a non-activated service; res
            // is then set to true regardless, so processAction does not unload again.
            if (!res){
                stopCloseAction(null, null);
            }

            res = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return res;
    }

    /**
     * Stops any running close and stops the service unless it is activated.
     */
    synchronized public boolean stopCloseAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "stopActionsAction");

        boolean res = false;

        try {

            mActionController.stop();

            if (!mActivated) {
                unloadAction(null, null);
            }
            res = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return res;
    }

    /**
     * Called from inside other synchronized methods, which is fine because the monitor is
     * reentrant; stopSelf only requests the stop, and onDestroy later releases the worker thread.
     */
    synchronized public boolean unloadAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "unloadAction");
        boolean res = false;
        try {

            if (mActionController.isRunning())
                mActionController.stop();

            stopSelf();

            res = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return res;
    }

    protected Context getContext(){
        return mContext;
    }



    /**
     * Below Android Q it opens MainActivity to check permissions; on Q and later it starts no
     * activity and instead shows one toast for each missing permission, overlay and accessibility.
     */
    public void alertStartConstraints(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent launchIntent = new Intent(mContext, MainActivity.class);
            launchIntent.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mContext.startActivity(launchIntent);

        } else {
            if (!OverlayPermission.hasOverlayPermissionGranted()){
                MsgHelper.toastSlow(mContext, R.string.perm_msg_enableOverlayPermission);
            }

            if (!FeatureUtil.isAccessibilityServiceEnabled()){
                MsgHelper.toastSlow(mContext, R.string.perm_msg_enableAccessibility);
            }

        }
    }





}
