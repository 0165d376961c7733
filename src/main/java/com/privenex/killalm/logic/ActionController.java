/*
 * Runs at most one app-closing action at a time and tracks it through the shared volatile flag
 * mRunning. start sets the flag and asks ActionManager for a CloseAppsAction. A worker thread then
 * waits for that action, clears the flag, releases the manager and calls
 * AppService.invokeStopActions. stop clears the flag early and releases the manager. start returns
 * false only when closeApps throws, so true does not mean an action was launched.
 */
package com.privenex.killalm.logic;

import android.content.Context;

import com.privenex.killalm.App;
import com.privenex.killalm.logic.actions.ActionManager;
import com.privenex.killalm.logic.actions.CloseAppsAction;

import java.util.List;

public class ActionController {
    public static String TAG = "ActionController";
    /**
     * Volatile because the worker thread and callers read it without taking the lock.
     */
    private volatile boolean mRunning = false;

    CloseAppsAction mAction = null;
    ActionManager mActionManager;
    private Context mContext = App.getContext();


    public ActionController(Context context) {
        mActionManager = new ActionManager(context);
    }

    synchronized private void setRunning(boolean running) {
        mRunning = running;
    }

    synchronized public boolean isRunning() {
        return mRunning;
    }
    /**
     * Returns false before any action exists; afterwards it asks the last action, which is kept
     * even after it finishes.
     */
    synchronized public boolean isStopping() {
        if (mAction == null) {
            return false;
        }

       return mAction.isStopping();
    }


    public boolean start(Context execContext, Context overlayContext, boolean showResult) {
        return start(execContext, overlayContext, null, showResult);
    }

    public boolean start(Context execContext, Context overlayContext, List<String> packages,
                         boolean showResult) {

        // A call made while an action is pending reports success without starting a second one.
        if (mRunning) {
            return true;
        }

        mContext = execContext;

        // Also returns true when the start conditions fail, although nothing has been launched.
        if (! ServerManager.hasStartConditions()) {
            return true;
        }
        // Set before closeApps and cleared again if it throws, so a failed start leaves the
        // controller idle.
        mRunning = true;


        try {
            mAction = mActionManager.closeApps(execContext, overlayContext,
                    packages, showResult);

        } catch (Exception e) {
            mRunning = false;
            return false;
        }

        Runnable runnable = new Runnable() {

            public void run() {
                // If stop already cleared the flag, the thread skips waiting and goes straight to
                // cleanup, so release runs again after stop's own call.
                if (mRunning) {
                    if (mAction != null) {
                        mAction.waitForCompletion();
                    }
                }

                mRunning = false;
                mActionManager.release();

                System.gc();


                AppService.invokeStopActions();
            }
        };
        new Thread(runnable).start();
        return true;
    }
    /**
     * Only clears the flag and releases the manager; the action itself is not told to stop here.
     */
    synchronized public void stop() {
        if (! mRunning) {
            return;
        }
        setRunning(false);
        mActionManager.release();
    }


}
