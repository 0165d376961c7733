package com.privenex.uitasks;

public final class NotifyHiddenRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public NotifyHiddenRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        for (OverlayListener listener : overlay.mListeners) {
            listener.onHidden();
        }
    }
}
