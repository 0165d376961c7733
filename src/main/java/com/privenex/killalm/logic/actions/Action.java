/*
 * Runs a one-shot action whose running flag is guarded by the object's monitor. execute calls the
 * onExecute hook and marks the action running only when it returns true. stop clears the flag,
 * calls onStopped, drops pending Handler work and wakes a thread blocked in waitForCompletion.
 */
package com.privenex.killalm.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.privenex.killalm.App;

public class Action {
    public static String TAG = Action.class.getSimpleName();

    protected  ActionManager mActionManager;
    protected Context mContext;
    protected int mTimeout;
    protected boolean mRunning;
    Handler mHandler;

    int ACTION_TIMEOUT_MILLIS = 20000; //20s

    public Action(ActionManager  pActionManager ) {
        mContext = App.getLocalizedContext();
        mRunning = false;
        mActionManager = pActionManager;
        mTimeout  = ACTION_TIMEOUT_MILLIS;
    }

    /**
     * Returns true without re-running if already started. The no-argument Handler binds to the
     * calling thread's Looper, so a call from a thread without one throws, which is caught and
     * reported as false.
     */
    public synchronized boolean execute() {
        if (mRunning ) return true;


        boolean ok = true;
        try {
            mHandler = new Handler();
            if(!onExecute()){
                ok = false;
            }
        } catch (Exception e){
            ok = false;
        }

        if(ok)
            mRunning = true;
        return ok;
    }

    public synchronized boolean isRunning(){
        return mRunning;
    }
    public void onActionCompleted(){
        stop();
    }
    public boolean onExecute() {
        return false;
    }

    public void onStopped() {

    }

    /**
     * The flag is cleared first so that a nested stop from onStopped returns early.
     */
    public synchronized void stop() {
        if (!mRunning) return;
        mRunning = false;
        onStopped();
        mHandler.removeCallbacksAndMessages(null);
        notify();
        mActionManager = null;
    }

    public void waitForCompletion(){
        waitForCompletion(mTimeout);
    }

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
