package com.privenex.uitasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.killalm.logic.AppAccessibilityService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import state.StateHolder;

public final class UiTaskManager {
    public final CopyOnWriteArrayList tasks;
    public final CopyOnWriteArrayList failedTasks;
    public final CopyOnWriteArrayList pendingTasks;
    public final CopyOnWriteArrayList finishedTasks;
    public final CopyOnWriteArrayList pendingNodes;
    public final CopyOnWriteArrayList handledWindowIds;
    public final Context context;
    public final WeakReference serviceRef;
    public final Bundle extras;
    public Handler workerHandler;
    public Handler nodeHandler;
    public HandlerThread workerThread;
    public TaskCallback listener;
    public volatile boolean running;
    public UiTask currentTask;
    public final CopyOnWriteArrayList blockedPackages;
    public volatile boolean continueOnFailure;
    public int taskIndex;



    public UiTaskManager(AppAccessibilityService service) {
        continueOnFailure=false;
        context = AppContextHolder.context;
        serviceRef = new WeakReference(service);
        running = false;
        tasks = new CopyOnWriteArrayList();
        failedTasks = new CopyOnWriteArrayList();
        ArrayList homePackages = new ArrayList();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> homeResults = pm.queryIntentActivities(intent, 0);
        if (!homeResults.isEmpty()) {
            for (ResolveInfo resInfo : homeResults) {
                if (resInfo.activityInfo.packageName.equals("com.android.settings")) {
                    continue;
                }
                homePackages.add(resInfo.activityInfo.packageName);
            }
        }

        continueOnFailure = false;
        blockedPackages = new CopyOnWriteArrayList();
        extras = new Bundle();
        pendingTasks = new CopyOnWriteArrayList();
        finishedTasks = new CopyOnWriteArrayList();

        try {
            workerThread = new HandlerThread("");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        } catch (Exception e) {
        }

        nodeHandler = new Handler(workerThread.getLooper());
        pendingNodes = new CopyOnWriteArrayList();
        handledWindowIds = new CopyOnWriteArrayList();
    }











    public final void notifyTaskStarted(UiTask uiTask) {
        float currentLevel = 1.0f;
        if (!tasks.isEmpty()) {
            currentLevel = (float) (tasks.indexOf(uiTask) + 1) / tasks.size();
        }

        if (listener != null && uiTask != null) {
            listener.onTaskStarted(uiTask, currentLevel);
        }
    }

    public final void notifyTasksCompleted() {
        boolean isSuccess = failedTasks.isEmpty();

        if (listener != null) {
            listener.onTasksCompleted(isSuccess, new ArrayList(failedTasks));
        }
    }

    public final void handleEvent(String packageName, int eventType, AccessibilityNodeInfo source) {
        String className;
        if (running) {
            if (source == null || source.getClassName() == null) {
                className = "";
            } else {
                className = source.getClassName().toString();
            }

            if (StateHolder.isEnabled()) {
                if (StateHolder.isEnabled()) {
                }
                if (StateHolder.isEnabled()) {
                }
            }

            if (blockedPackages.contains(packageName)) {
                if (StateHolder.isEnabled()) {
                }
                if (source != null) {
                    try {
                        source.recycle();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }

            // Only window state changes are processed for leaf nodes
            if (eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && source != null && source.getChildCount() == 0) {
                try {
                    source.recycle();
                } catch (Exception e) {
                }
            } else {
                pendingNodes.add(source);
                nodeHandler.post(new ProcessNodeRunnable(this, packageName, className, eventType, source));
            }
        }
    }

    public final void releaseNode(AccessibilityNodeInfo node) {
        try {
            if (pendingNodes.contains(node)) {
                pendingNodes.remove(node);
            }
            if (node != null) {
                node.recycle();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final void stop() {
        if (!running) {
            return;
        }

        running = false;
        currentTask = null;

        for (UiTask uiTask : (CopyOnWriteArrayList<UiTask>) tasks) {
            synchronized (uiTask) {
                if (uiTask.started) {
                    uiTask.stop();
                }

                for (UiStep uiStep : (Collection<UiStep>) uiTask.steps.values()) {
                    uiStep.reset();
                }

                uiTask.runningManager = null;

                if (uiTask.timeoutHandler != null) {
                    uiTask.timeoutHandler.removeCallbacksAndMessages(null);
                    uiTask.timeoutHandler = null;
                }

                uiTask.manager = null;
            }
        }

        tasks.clear();
        extras.clear();
        listener = null;
    }
}
