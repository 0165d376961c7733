package com.privenex.tafpref;

import android.content.Context;

/** The settings store under the name AppStateSettings extends. */
public abstract class PrefsHelper extends BasePrefsHelperMultiProcessHarmony {

    public PrefsHelper(Context context) {
        super(context);
    }
}
