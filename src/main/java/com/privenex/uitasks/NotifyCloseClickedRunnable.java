package com.privenex.uitasks;

public final class NotifyCloseClickedRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public NotifyCloseClickedRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        for (OverlayListener listener : overlay.mListeners) {
            listener.onCloseClicked();
        }
    }
}
