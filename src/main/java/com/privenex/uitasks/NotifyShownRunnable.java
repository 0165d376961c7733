package com.privenex.uitasks;

public final class NotifyShownRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public NotifyShownRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        for (OverlayListener listener : overlay.mListeners) {
            listener.onShown();
        }
    }
}
