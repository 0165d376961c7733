package com.privenex.uitasks;

public final class ErrorModeRunnable implements Runnable {
    public final UiTaskOverlay overlay;
    public final String errorMessage;

    public ErrorModeRunnable(UiTaskOverlay overlay, String errorMessage) {
        this.overlay = overlay;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        overlay.enableErrorMode(errorMessage);
    }
}
