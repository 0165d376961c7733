package com.privenex.uitasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;

import collections.KeyOrderedMap;
import state.StateHolder;

import java.util.Collection;

public class UiTask {

    public final KeyOrderedMap steps = new KeyOrderedMap();
    public int stepIndex = 0;
    public UiStep currentStep;
    public Handler timeoutHandler;
    public UiTaskManager manager, runningManager;
    public Context context;
    public boolean cancelled = false;
    public boolean finished = false;
    public boolean interruptible = false;
    public boolean started = false;
    public boolean settingsRequested = false;
    public long timeoutMillis = 6000;

    public void attach(UiTaskManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public final synchronized boolean canRun() {
        return started && !finished;
    }

    public final synchronized void finish(boolean success) {
        StateHolder.isEnabled();
        finished = true;

        stop();

        notifySteps(success);
    }


    public String describe() {

        return hashCode() + "";
    }

    public String getId() {
        return describe();
    }

    public final synchronized void goNext() {
        currentStep.active = false;

        currentStep.busy = false;
        currentStep.handler.removeCallbacksAndMessages(null);
        currentStep.onStopped();
        if (stepIndex < steps.size() - 1) {
            ++stepIndex;

            currentStep = (UiStep) steps.get(steps.keys.get(stepIndex));
            currentStep.start();
        }
    }


    public final synchronized void goPrevious() {
        currentStep.active = false;
        currentStep.busy = false;

        currentStep.handler.removeCallbacksAndMessages(null);
        currentStep.onStopped();

        if (stepIndex > 0) {
            --stepIndex;
            currentStep = (UiStep) steps.get(steps.keys.get(stepIndex));
            currentStep.start();
        }
    }

    public final synchronized boolean hasNext() {
        return stepIndex < steps.size() - 1;
    }

    public final synchronized boolean hasPrevious() {
        return stepIndex > 0;
    }

    public final void notifySteps(boolean success) {
        for (UiStep step : (Collection<UiStep>) steps.values()) {
            for (UiStepAction action : step.actions) {
                action.onFinish(success);
            }

        }
        TaskFinishRunnable finishRunnable = new TaskFinishRunnable(this, this, success);
        if (manager.running) {
            manager.workerHandler.post(finishRunnable);
        }
    }

    public synchronized void begin(final UiTaskManager manager) {
        if (started) {
            return;
        }
        started = true;
        finished = false;
        if (StateHolder.isEnabled()) {
            describe();
        }

        this.manager = manager;
        runningManager = manager;
        context = manager.context;
        for (UiStep step : (Collection<UiStep>) steps.values()) {
            step.manager = manager;
            Looper looper = manager.workerThread.getLooper();

            step.handler =  new Handler(looper);
        }

        if (cancelled) {
            finish(true);
            return;
        }

        stepIndex = 0;
        currentStep = (UiStep) steps.get(steps.keys.get(0));
        TaskResult result = currentStep.start();
        if (result.error) {
            if (StateHolder.isEnabled()) {
                result.toString();
            }

            finish(false);
        } else {

            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(new TaskTimeoutRunnable(this), timeoutMillis);

            if (result.code == 2) {
                handleResult(TaskResult.ok());
            }
        }
    }

    public final synchronized void handleResult(TaskResult result) {
        if (StateHolder.isEnabled()) {
        }

        if (currentStep.windowId > 0) {
            manager.handledWindowIds.add(currentStep.windowId);
        }

        if (result.code == 4 && hasPrevious()) {
            goPrevious();
        } else if (result.code == 3) {
            finish(true);
        } else if (result.success || result.code == 2) {
            if (hasNext()) {
                goNext();
            } else {
                finish(result.success);
            }
        } else {
            finish(result.success);
        }
    }

    public final synchronized void processStep(UiStep step, int eventType, AccessibilityNodeInfo node) {
        try {
            if (!step.active) {
                return;
            }

            TaskResult result = step.dispatchEvent(eventType, node);
            if (result.code == 10) {
            } else if (result.code == 8) {
                step.onExecute();
            } else if (result.code == 7) {
                processStep(step, eventType, node);
            } else if (result.code != 5) {
                handleResult(result);
            }
        } catch (Exception e) {
            TaskResult result = new TaskResult();
            result.error = true;
            handleResult(result);
        }
    }

    public final synchronized void stop() {
        if (!started) {
            return;
        }
        if (currentStep != null) {
            currentStep.active = false;
            currentStep.busy = false;
            currentStep.handler.removeCallbacksAndMessages(null);
            currentStep.onStopped();
        }

        if (StateHolder.isEnabled()) {
            describe();
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        started = false;
    }

}
