package com.privenex.uitasks;

import state.StateHolder;

public final class TaskTimeoutRunnable implements Runnable {
    public final UiTask task;

    public TaskTimeoutRunnable(UiTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (StateHolder.isEnabled()) {
            task.describe();
        }

        if (task.canRun()) {
            task.finish(false);
        }
    }

}
