package com.privenex.uitasks;

public final class TaskResult {
    public boolean success = false;
    public boolean error = false;
    public boolean done = false;

    public int code;

    public TaskResult() {
    }

    public TaskResult(int code) {
        this.code = code;
    }

    public static TaskResult ok() {
        TaskResult r = new TaskResult();
        r.success = true;
        r.done = true;
        return r;
    }
}
