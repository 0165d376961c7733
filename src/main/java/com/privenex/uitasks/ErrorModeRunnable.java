package com.privenex.uitasks;

public final class ErrorModeRunnable implements Runnable {
    public final UiTaskOverlay overlay;
    public final String appLockPackage;

    public ErrorModeRunnable(UiTaskOverlay overlay, String appLockPackage) {
        this.overlay = overlay;
        this.appLockPackage = appLockPackage;
    }

    @Override
    public final void run() {
        overlay.enableErrorMode(appLockPackage);
    }
}
