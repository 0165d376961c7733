/*
 * Dialog fragment base that keeps its instance across configuration changes and logs its create,
 * pause, resume and stop callbacks. Because the instance is retained, onDestroyView stops the
 * dialog from dismissing itself when the fragment's view is torn down, so the same dialog is still
 * there after recreation.
 */
package com.privenex.taflib.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.privenex.taflib.helpers.LogHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PersistingDialogFragment extends DialogFragment {
    public static String TAG = "PersistingDialogFragment";

    public boolean isShowing(){
        // Gives false before a dialog has been created, since getDialog returns null then, and
        // otherwise reflects whether that dialog is on screen.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.log(TAG, "onCreate");
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // The cast assumes subclasses build an AppCompatDialog, as RateDialog does through the
        // appcompat AlertDialog builder; any other Dialog type throws ClassCastException here.
        AppCompatDialog dialog = (AppCompatDialog) getDialog();
        // keep the retained dialog from being dismissed when its view is destroyed
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
    }
}
