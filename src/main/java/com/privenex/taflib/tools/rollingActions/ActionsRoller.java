/*
 * Runs a list of actions strictly one after another, retained as a fragment so the run survives
 * configuration changes. startRolling resets state and starts the first action. Each action
 * reports back through actionDone, which records a ResultMessage, publishes progress to weakly
 * held listeners, and then either starts the next action or ends the run. A failed action ends the
 * run, so later actions never start. Because the next action starts from inside actionDone,
 * actions that finish synchronously nest on the same call stack.
 */
package com.privenex.taflib.tools.rollingActions;

import android.os.Bundle;

import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.TaskFragment;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

public class ActionsRoller extends TaskFragment implements ActionListener {
    public static String TAG = ActionsRoller.class.getSimpleName();
    private volatile boolean mIsRolling;
    private volatile float mProgress;
    /**
     * Share of progress per action, 1 divided by the action count; set in startRolling.
     */
    private volatile float mProgressStep;
    private ArrayList<ResultMessage> mResultMessagesList;

    /**
     * Number of finished actions, which is also the index of the next action to start.
     */
    private volatile int mRolledActionsCount = 0;
    private List<AbstractAction> mActions = new ArrayList<>();
    private WeakArrayList<ActionsRollerListener> mListeners =new  WeakArrayList<>();

    private void notifyOnProgressListener(float progress, AbstractAction action) {
        for (ActionsRollerListener l : mListeners) {
            l.onRollerProgress(progress, action);
        }
    }

    public ActionsRoller() {
        reset();
    }

    @Override
    public synchronized void actionDone(AbstractAction action) {
        mRolledActionsCount++;
        mProgress = mProgressStep * mRolledActionsCount;

        // Disabled actions still advance progress but add no message.
        if (action.isEnabled()) {
            String msg = null;
            if (action.getState()) {
                msg = action.getPositiveMessage();
            } else {
                msg = action.getNegativeMessage();
            }

            mResultMessagesList.add(new ResultMessage(action.getState(), msg, action.getMoreInfo()));
        }

        notifyOnProgressListener(mProgress, action);

        // Short pause before the next action
        try {
            // Blocks the reporting thread for 200 ms before the next action starts.
            Thread.sleep(200);
        } catch (InterruptedException ex) {

        }

        // Ends on the first failure or once every action has reported. The result list and
        // progress are left in place for callers to read.
        if (!action.getState() || mRolledActionsCount >= mActions.size()) {
            stopRolling();
        }
        else {
            mActions.get(mRolledActionsCount).callRun();
        }
    }

    public void addAction(AbstractAction action) {
        // The roller becomes the action's listener, replacing any listener set earlier.
        action.setActionListener(this);
        mActions.add(action);
    }

    public void addListener(ActionsRollerListener listener) {
        // addUnique compares by identity, so adding the same listener twice registers it once.
        mListeners.addUnique(listener);
    }

    public void addResultMessage(ResultMessage rm) {
        mResultMessagesList.add(rm);
    }

    public void clearActions() {
        mActions.clear();
    }

    /**
     Return the percent value of execution i.e:
     Value between 0 and 1.
     */
    public float getProgress() {
        return mProgress;
    }

    public ResultMessage[] getResultMessagesArray() {
        return mResultMessagesList.toArray(new ResultMessage[mResultMessagesList.size()]);
    }

    public int getResultMessagesCount() {
        return mResultMessagesList.size();
    }

    public ArrayList<ResultMessage> getResultMessagesList() {
        return mResultMessagesList;
    }

    public boolean isRolling() {
        return mIsRolling;
    }

    /**
     Retains this fragment across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void removeListener(ActionsRollerListener listener) {
        mListeners.remove(listener);
    }

    public void reset() {
        // Stops any running actions first so their late results are ignored, then clears the
        // counters and starts a fresh message list.
        this.stopActions();

        mIsRolling = false;
        mRolledActionsCount = 0;
        mProgress = 0;

        mResultMessagesList = new ArrayList<>();
    }

    public void startRolling() {
        try {
            // A second start during a run is logged and ignored rather than restarting.
            if (mIsRolling) {
                LogHelper.logx(new Exception("Rolling was already started"));
                return;
            }

            reset();

            if (mActions.size() == 0) {
                throw new Exception("No actions found");
            }

            mIsRolling = true;
            mProgressStep = 1.0f / mActions.size();

            this.mActions.get(mRolledActionsCount).setEnabled(true);
            this.mActions.get(mRolledActionsCount).callRun();

        } catch (Exception ex) {
            LogHelper.logx(ex);
            // Reports the current action as failed if one exists. The action's sendResult delivers
            // this only while that action is still marked running, and with an empty list nothing
            // is sent.
            if (mRolledActionsCount < mActions.size()) {
                this.mActions.get(mRolledActionsCount).sendResult(false);
            }
        }
    }

    public void stopActions() {
        for (AbstractAction action: mActions) {
            if (action != null){
                action.stop();
            }
        }
    }

    public void stopRolling() {
        // Unlike reset, this leaves progress and messages untouched and does not stop the actions
        // themselves.
        mIsRolling = false;
        mRolledActionsCount = 0;
    }
}
