package uitargets;

import stages.ForceStopTask;

public class TaskTarget extends ForceStopTask {
    public static String TAG = "TaskTarget";

    public boolean forceStop = false;

    public TaskTarget(String appPackage) {
        super(appPackage);
    }
}
