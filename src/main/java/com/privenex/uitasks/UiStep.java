package com.privenex.uitasks;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import state.StateHolder;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class UiStep {

    public final CopyOnWriteArrayList<Integer> allowedEventTypes = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<UiStepAction> actions = new CopyOnWriteArrayList<>();
    public final Context context = AppContextHolder.context;
    public UiTaskManager manager;
    public int windowId = -1;
    public Handler handler;
    public UiTask task;
    public volatile boolean active = false;
    public volatile boolean busy = false;
    public volatile boolean ready;

    {
        allowedEventTypes.add(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        new Bundle();
    }

    {
        task = null;
        ready = false;
        windowId = -1;
    }

    public UiStep(UiTask task) {
        this.task = task;
    }

    public final TaskResult runActions(int type, AccessibilityNodeInfo node) {

        if (!active) {
            return new TaskResult(10);
        }

        for (UiStepAction action : actions) {
            action.eventType = type;
            action.node = node;

            TaskResult result = action.execute();

            action.node = null;
            action.eventType = -1;

            if (result.code == 6) {
                TaskResult res = new TaskResult();
                res.success = true;
                res.done = true;
                return res;
            } else if (result.code == 5) {
                return result;
            } else if (result.code == 3) {
                return result;
            } else if (result.code == 2) {
                return result;
            } else if (!result.success) {
                return result;
            } else if (!result.done) {
                return result;
            }
        }

        TaskResult res = new TaskResult();
        res.success = true;
        res.done = true;
        return res;

    }

    public TaskResult onExecute() {
        return TaskResult.ok();
    }

    public void onStopped() {
    }

    public final TaskResult dispatchEvent(final int eventType, AccessibilityNodeInfo node) {

        try {
            StateHolder.isEnabled();
            // events coming from windows already handled by the manager are ignored
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && node != null && node.getWindowId() > 0
                    && manager.handledWindowIds.contains(node.getWindowId())) {
                if (StateHolder.isEnabled()) {
                    node.getWindowId();
                }
                return new TaskResult(5);
            }

            if (!allowedEventTypes.contains(eventType)) {
                if (StateHolder.isEnabled()) {
                    AccessibilityHelper.checkCode(eventType);
                }

                return new TaskResult(5);
            }
            return runActions(eventType, node);
        } catch (Exception e) {
            return new TaskResult();
        }
    }
    public final void reset() {
        if (active) {
            active = false;
            busy = false;
            handler.removeCallbacksAndMessages(null);
            onStopped();
        }

        for (UiStepAction action : actions) {
            synchronized (action) {
                action.step = null;
            }
        }

        task = null;
    }
    public final TaskResult start() {
        active = true;
        busy = true;
        TaskResult result = new TaskResult();
        result.error = true;

        try {
            result = onExecute();
        } catch (Exception e) {
            result = new TaskResult();
            result.error = true;
        }
        return result;
    }
}
