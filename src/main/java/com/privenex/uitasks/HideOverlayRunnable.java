package com.privenex.uitasks;

public final class HideOverlayRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public HideOverlayRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        overlay.hide();
    }
}
