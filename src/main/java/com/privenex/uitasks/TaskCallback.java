package com.privenex.uitasks;

import java.util.List;

public interface TaskCallback {
    void onTaskStarted(UiTask task, float taskNum);

    void onTaskCompleted(UiTask task, float successProgress, boolean isSuccessful);

    void onTasksCompleted(boolean isSuccessful, List<UiTask> failedTasks);
}
