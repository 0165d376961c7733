package com.privenex.uitasks;

import android.view.accessibility.AccessibilityNodeInfo;

import state.StateHolder;

public final class ProcessNodeRunnable implements Runnable {
    public final UiTaskManager manager;
    public final String packageName;
    public final String className;
    public final int eventType;
    public final AccessibilityNodeInfo node;

    public ProcessNodeRunnable(UiTaskManager manager, String packageName, String className, int eventType, AccessibilityNodeInfo node) {
        this.manager = manager;
        this.packageName = packageName;
        this.className = className;
        this.eventType = eventType;
        this.node = node;
    }

    @Override
    public final void run() {
        manager.getClass();
        boolean shouldKeepNode = false;

        try {
            if (StateHolder.isEnabled()) {
                AccessibilityHelper.checkCode(eventType);
            }

            if (manager.running) {
                UiTask task = manager.currentTask;
                if (task != null && task.started) {
                    UiStep step = task.currentStep;
                    if (step != null && step.active) {
                        StepRunnable stepRunnable = new StepRunnable(task, step, packageName, className, eventType, node);
                        if (step.active || step.busy) {
                            step.handler.post(new RunnableWrapper(stepRunnable));
                            shouldKeepNode = true;
                        }
                    }
                }

                // The node is handed to the step; otherwise it is released here
                if (!shouldKeepNode) {
                    manager.releaseNode(node);
                }
                return;
            }

            if (StateHolder.isEnabled()) {
            }

        } catch (Exception e) {
        }

        if (!shouldKeepNode) {
            if (node != null) {
                try {
                    node.recycle();
                } catch (Exception e) {
                }
            }
        }
    }
}
