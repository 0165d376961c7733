/*
 * Dismisses a dialog only when it is showing and, if its base context is an AppCompatActivity,
 * that activity is not finishing. Any failure is logged instead of thrown.
 */
package com.privenex.taflib.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelper {

    public static void dismissDialog(Dialog dialog){
        if(dialog != null && dialog.isShowing()){
            try{
                // Unwraps one ContextWrapper layer to reach the context the dialog was built on. A
                // context that is not a ContextWrapper throws ClassCastException, which the catch
                // logs.
                Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                if (context instanceof AppCompatActivity) {
                    if(!((AppCompatActivity) context).isFinishing()){
                        dialog.dismiss();
                    }
                }else{
                    // Any other base context is dismissed without the finishing check.
                    dialog.dismiss();
                }
            }catch(Exception e){
                LogHelper.logx(e);
            }
        }
    }
}
