package com.privenex.uitasks;

import state.StateHolder;

public final class DebugCheckRunnable implements Runnable {
    public final UiTaskOverlay overlay;

    public DebugCheckRunnable(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        if (StateHolder.isEnabled()) {
            overlay.getClass();
        }

        overlay.getClass();
    }
}
