package com.privenex.killalm.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privenex.killalm.R;

/** Explains how the app closes apps. */
public class HelpDialog extends DialogFragment {
    public static String TAG = "HelpDialog";

    private int mTheme;

    public void setTheme(int theme) {
        mTheme = theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), mTheme)
                .setTitle(R.string.uiHelp_title)
                .setMessage(R.string.uiHelp_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
