/*
 * Looks up the message for a resource id through DrawableHelper.getString and posts it as a long
 * toast to the main thread, so any thread may call it.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

public final class ToastHelper {
    public static void showToastFromResource(Context context, int id){
        String message = DrawableHelper.getString(context, id);

        AppInfoHelper.runOnMainThread(new ShowToastThirdTask(context, message));
    }
}
