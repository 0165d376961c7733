package com.privenex.tafpref;

import android.content.Context;

public abstract class PrefsHelper extends BasePrefsHelperMultiProcessHarmony {

    public PrefsHelper(Context context) {
        super(context);
    }
}
