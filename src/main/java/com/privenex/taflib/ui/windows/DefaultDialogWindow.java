package com.privenex.taflib.ui.windows;

import android.content.Context;

import com.privenex.killalm.R;

/**
 * Sets up a light-themed DefaultDialogBuilder and publishes it as the base class's builder.
 */
public abstract class DefaultDialogWindow extends BaseDialogWindow {
    /**
     * Runs before the constructor body, so the builder exists when the theme is set on it.
     */
    public TafDefaultDialog.DefaultDialogBuilder defaultBuilder = new TafDefaultDialog.DefaultDialogBuilder(this);

    public DefaultDialogWindow(Context context) {
        super(context);
        this.defaultBuilder.theme = R.style.TafDefaultDialog_Light;
        this.builder = this.defaultBuilder;
    }

}
