/*
 * Base for dialog windows: it holds a context, the builder that describes the dialog, and the
 * fragment that shows it.
 */
package com.privenex.taflib.ui.windows;

import android.content.Context;

public abstract class BaseDialogWindow {
        public final Context context;
        public TafBaseDialog.BaseDialogBuilder builder;
    public BaseDialogFragment dialogFragment=null;

    public BaseDialogWindow(Context context) {
        this.context = context;
    }

}
