package com.privenex.uitasks;

public final class ProgressRunnable implements Runnable {
    public final UiTaskOverlay overlay;
    public final float progress;

    public ProgressRunnable(UiTaskOverlay overlay, float progress) {
        this.overlay = overlay;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (!overlay.mRunning) {
            return;
        }

        overlay.onProgressUpdated(progress);
    }
}
