package com.privenex.uitasks;

import android.view.accessibility.AccessibilityNodeInfo;

import state.StateHolder;

public final class StepRunnable implements Runnable {

    public final UiTask task;
    public final UiStep step;
    public final int eventType;
    public final AccessibilityNodeInfo node;

    public StepRunnable(UiTask task, UiStep step, String packageName, String className, int eventType, AccessibilityNodeInfo node) {
        this.task = task;
        this.step = step;
        this.eventType = eventType;
        this.node = node;
    }

    @Override
    public final void run() {


        synchronized (task) {
            if (StateHolder.isEnabled()) {

            }
            try {
                if (!task.canRun()) {
                    return;
                } else if (step.active && (node != null || task.interruptible || step.ready)) {

                    task.processStep(step, eventType, node);
                }

            } catch (Exception e) {
                if (task.canRun()) {
                    task.finish(false);
                }
            } finally {
                try {
                    task.manager.releaseNode(node);
                } catch (Exception e) {
                }
            }

        }
    }
}
