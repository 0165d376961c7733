package com.privenex.uitasks;

import android.content.Context;

public class UiTaskLib {
    static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    static public void init(Context context) {
        sContext = context;
    }

}
