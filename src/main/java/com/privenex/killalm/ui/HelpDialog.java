package com.privenex.killalm.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.privenex.killalm.R;

import dialogs.BaseDialogFragment;

public class HelpDialog extends BaseDialogFragment {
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
