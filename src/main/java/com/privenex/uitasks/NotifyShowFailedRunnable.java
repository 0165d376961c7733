package com.privenex.uitasks;

public final class NotifyShowFailedRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public NotifyShowFailedRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        for (OverlayListener listener : overlay.mListeners) {
            listener.onShowFailed();
        }
    }
}
