package com.privenex.uitasks;

public final class ShowOverlayRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public ShowOverlayRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        overlay.show();
    }
}
