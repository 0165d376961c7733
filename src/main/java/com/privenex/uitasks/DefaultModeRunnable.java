package com.privenex.uitasks;

public final class DefaultModeRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public DefaultModeRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        overlay.enableDefaultMode();
    }
}
