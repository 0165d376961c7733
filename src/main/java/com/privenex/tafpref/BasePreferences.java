package com.privenex.tafpref;

import android.content.Context;

/** The settings store under the name ServerSettings extends. */
public abstract class BasePreferences extends BasePrefsHelperMultiProcessHarmony {

    public BasePreferences(Context context) {
        super(context);
    }
}
