package com.privenex.uitasks;

import android.view.ViewTreeObserver;

public final class ViewLoadedListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final UiTaskOverlay overlay;

    public ViewLoadedListener(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onGlobalLayout() {
        overlay.mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        overlay.onViewLoaded();
    }
}
