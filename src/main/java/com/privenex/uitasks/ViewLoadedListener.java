package com.privenex.uitasks;

import android.view.View;
import android.view.ViewTreeObserver;

import com.privenex.taflib.helpers.ViewLayoutUtils;

public final class ViewLoadedListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final UiTaskOverlay overlay;

    public ViewLoadedListener(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onGlobalLayout() {
        int necessary = ViewLayoutUtils.DEFAULT_VALUE;
        View overlayView = overlay.mView;
        ViewTreeObserver observer = overlayView.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);

        overlay.onViewLoaded();
    }
}
