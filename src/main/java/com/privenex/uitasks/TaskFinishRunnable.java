package com.privenex.uitasks;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskFinishRunnable implements Runnable {

    public final UiTask task;
    public final UiTask finishedTask;
    public final boolean success;

    public TaskFinishRunnable(UiTask task, UiTask finishedTask, boolean success) {
        this.task = task;
        this.finishedTask = finishedTask;
        this.success = success;
    }

    @Override
    public final void run() {

        final UiTaskManager manager = task.runningManager;
        if (manager != null) {
            manager.nodeHandler.removeCallbacksAndMessages(null);

            CopyOnWriteArrayList<AccessibilityNodeInfo> pendingNodes = manager.pendingNodes;
            for (AccessibilityNodeInfo node : pendingNodes) {
                try {
                    if (node != null)
                        node.recycle();
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            pendingNodes.clear();
            if (success) {
                manager.failedTasks.remove(finishedTask);
            }

            UiTask currentTask = manager.currentTask;
            CopyOnWriteArrayList<UiTask> tasks = manager.tasks;
            float progress = tasks.isEmpty() ? 1.0f : (float) (tasks.indexOf(currentTask) + 1) / tasks.size();
            if (manager.listener != null && currentTask != null) {
                manager.listener.onTaskCompleted(currentTask, progress, success);
            }

            if (manager.tasks.size() > 0) {
                if (manager.taskIndex < manager.tasks.size() - 1
                        && (success || (!success && manager.continueOnFailure))) {
                    if (manager.taskIndex < manager.tasks.size() - 1) {
                        manager.currentTask = (UiTask) manager.tasks.get(++manager.taskIndex);
                        manager.notifyTaskStarted(manager.currentTask);
                        manager.currentTask.begin(manager);
                    } else {
                        manager.notifyTasksCompleted();
                        manager.stop();
                    }
                } else {
                    manager.notifyTasksCompleted();
                    manager.stop();
                }
            } else {
                manager.notifyTasksCompleted();
                manager.stop();
            }
        }
    }
}
