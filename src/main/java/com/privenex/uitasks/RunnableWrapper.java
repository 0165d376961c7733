package com.privenex.uitasks;

public final class RunnableWrapper implements Runnable {

    public final Runnable runnable;

    public RunnableWrapper(StepRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.run();
    }

}
