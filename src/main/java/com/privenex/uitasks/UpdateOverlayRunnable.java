package com.privenex.uitasks;

public final class UpdateOverlayRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public UpdateOverlayRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        overlay.updateOverlay();
    }
}
