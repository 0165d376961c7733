package com.privenex.uitasks;

import java.util.List;

public interface TaskCallback {
    void onTaskStarted(UiTask task, float progress);

    void onTaskCompleted(UiTask task, float progress, boolean isSuccessful);

    void onTasksCompleted(boolean isSuccessful, List<UiTask> failedTasks);
}
