/*
 * Dismisses a showing dialog unless its host activity is finishing. Null or hidden dialogs are
 * ignored, and errors are swallowed.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

public final class DialogHelper {
    public static void dismissDialogSafely(AppCompatDialog dialog){

        if (dialog == null || !dialog.isShowing())
            return;

        try {

            // The dialog's context is a wrapper, so its base context is unwrapped to reach the
            // activity. A non-wrapper context throws ClassCastException, and then nothing is
            // dismissed.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof AppCompatActivity){
                if (!((AppCompatActivity) context).isFinishing())
                    dialog.dismiss();
            }else {
                dialog.dismiss();
            }

        }catch (Exception e){}

    }
}
