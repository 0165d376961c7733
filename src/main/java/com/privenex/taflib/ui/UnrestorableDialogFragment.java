/*
 * Dialog fragment that dismisses itself when rebuilt from saved state, so after a configuration
 * change or process restore the dialog does not reappear; isShowing reports whether its dialog
 * exists and is on screen.
 */
package com.privenex.taflib.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privenex.taflib.helpers.LogHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UnrestorableDialogFragment extends DialogFragment {
    public static String TAG = "UnrestorableDialogFragment";


    public boolean isShowing(){
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.log(TAG, "onCreate");

        if (savedInstanceState != null) {
            // don't bring the dialog back after it has been recreated
            dismiss();
        }
    }
}
