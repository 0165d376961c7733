package com.privenex.tafpref;

import android.content.Context;

public abstract class BasePreferences extends BasePrefsHelperMultiProcessHarmony {

    public BasePreferences(Context context) {
        super(context);
    }
}
