package com.privenex.taflib.helpers;

import android.content.Context;

public final class ToastHelper {
    public static void showToastFromResource(Context context, int id){
        String message = ResourceHelper.getResourceString(context, id);

        AppInfoHelper.runOnMainThread(new ShowToastThirdTask(context, message));
    }
}
