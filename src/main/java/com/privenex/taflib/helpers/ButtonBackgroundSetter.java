/*
 * Wraps a background change as a Runnable: when run, it sets the view's background to the drawable
 * captured at construction, so the change can be posted and done later.
 */
package com.privenex.taflib.helpers;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

public final class ButtonBackgroundSetter implements Runnable {
    public final Drawable background;
    public final View view;

    public ButtonBackgroundSetter(Button button, StateListDrawable drawable) {
        this.view = button;
        this.background = drawable;
    }

    @Override
    public final void run() {
        this.view.getBackground();
        this.view.setBackground(this.background);
    }
}
