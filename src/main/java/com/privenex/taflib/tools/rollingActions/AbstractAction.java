/*
 * Base unit of work for a chain of actions. callRun marks the action running and invokes run,
 * which a subclass overrides to do its work and later report through sendResult, possibly from
 * another thread. The result is a boolean state plus optional positive, negative and extra
 * messages that the listener reads in actionDone. The listener is held weakly and is notified at
 * most once per run, because sendResult clears the running flag and ignores calls made while it is
 * clear.
 */
package com.privenex.taflib.tools.rollingActions;

import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

public class AbstractAction {
    public static String TAG =  AbstractAction.class.getSimpleName();
    protected String mMoreInfo;
    protected WeakReference<ActionListener> mListenerPtr;
    protected boolean mResultState = false;
    protected String mPositiveMessage;
    protected String mNegativeMessage;
    // Name used to identify the action
    protected String mTag;
    protected volatile boolean mIsRunning = false;
    protected volatile boolean mIsAlive = false;

    private boolean mEnabled = true;

    public AbstractAction() {
        this("", null);
    }

    public AbstractAction(String tag) {
        this(tag, null);
    }

    public AbstractAction(String tag, ActionListener listener) {
        mTag = tag;
        mListenerPtr = new WeakReference<ActionListener>(listener);
    }

    /**
     * Re-enables the action and sets both flags before run, so a sendResult made inside run is
     * delivered. An exception thrown from run is logged and turned into a failed result.
     */
    public void callRun() {
        LogHelper.log(TAG, "callRun",getTag());

        setEnabled(true);
        mIsRunning = true;
        mIsAlive = true;

        try {
            this.run();
        } catch (Exception ex) {
            LogHelper.logx(TAG, "callRun", ex);
            this.sendResult(false);
        }
    }

    /**
     * Hook for subclasses; returning false makes isRunning clear the running flag.
     */
    public boolean checkRunning() {
        return true;
    }

    public String getMoreInfo() {
        return mMoreInfo;
    }

    public String getNegativeMessage() {
        return mNegativeMessage;
    }

    public String getPositiveMessage() {
        return mPositiveMessage;
    }

    public boolean getState() {
        return mResultState;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isRunning() {
        // Latches: once checkRunning reports false, mIsRunning stays false until the next callRun,
        // even if checkRunning later returns true.
        mIsRunning = mIsRunning && checkRunning();
        return mIsRunning;
    }

    public void run() {
        // Subclasses do their work here and report it with sendResult()
    }

    protected void sendResult() {
        // Drops results sent after stop() or after a result was already sent, so a late callback
        // cannot notify twice.
        if (!mIsRunning) {
            return;
        }
        // Null when no listener was set or the listener was collected. The result is then lost,
        // but the action still stops running.
        ActionListener listener = mListenerPtr.get();
        if (listener != null) {
            listener.actionDone(this);
        }

        this.mIsRunning = false;
    }

    protected void sendResult(boolean result) {
        this.setResult(result);
        this.sendResult();
    }

    public void setActionListener(ActionListener listener) {
        mListenerPtr = new WeakReference<ActionListener>(listener);
    }

    public void setEnabled(boolean state) {
        mEnabled = state;
    }

    public void setMoreInfo(String msg) {
        mMoreInfo = msg;
    }

    public void setNegativeMessage(String msg) {
        mNegativeMessage = msg;
    }

    public void setPositiveMessage(String msg) {
        mPositiveMessage = msg;
    }

    protected void setResult(boolean value) {
        mResultState = value;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void stop() {
        mIsRunning = false;
    }
}
