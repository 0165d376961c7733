package com.privenex.uitasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StartTasksRunnable implements Runnable {
    public final UiTaskManager manager;
    public final List tasks;
    public final TaskCallback listener;
    public final UiTaskManager owner;
    public final List failedTasks;

    public StartTasksRunnable(UiTaskManager manager, List tasks, TaskCallback listener, UiTaskManager owner, List failedTasks) {
        this.manager = manager;
        this.tasks = tasks;
        this.listener = listener;
        this.owner = owner;
        this.failedTasks = failedTasks;
    }

    @Override
    public final void run() {
        if (manager.running) {
            return;
        }

        if (tasks.isEmpty()) {
            manager.notifyTasksCompleted();
            return;
        }

        manager.running = true;
        manager.listener = listener;
        manager.tasks.clear();
        manager.tasks.addAll(tasks);

        Iterator it = manager.tasks.iterator();
        while (it.hasNext()) {
            UiTask task = (UiTask) it.next();
            task.attach(owner, manager.context);
        }

        if (manager.tasks.isEmpty()) {
            manager.notifyTasksCompleted();
        } else {
            manager.failedTasks.addAll(failedTasks);
            manager.currentTask = (UiTask) manager.tasks.get(0);
            
            manager.notifyTaskStarted(manager.currentTask);
            
            manager.currentTask.begin(owner);
        }
    }
}
