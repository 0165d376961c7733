/*
 * Hosts a dialog that a BaseDialogBuilder makes from the fragment's arguments. onCreateDialog
 * takes the builder from the "keyFactoryTag" entry, builds the dialog and shows it;
 * onActivityCreated then lets the builder set it up. The instance is retained across configuration
 * changes, and onDestroy releases the builder and the view tree.
 */
package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privenex.taflib.helpers.ViewLayoutUtils;

public final class BaseDialogFragment extends DialogFragment {
    public TafBaseDialog.BaseDialogBuilder builder;

    @Override
    public final void onActivityCreated(Bundle bundle) {
        // Runs before super, so the builder configures the dialog before DialogFragment's own
        // setup of it.
        this.builder.setupDialog(getDialog());
        super.onActivityCreated(bundle);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        this.builder = (TafBaseDialog.BaseDialogBuilder) getArguments().getParcelable("keyFactoryTag");
        // With no builder in the arguments, it dismisses and returns no dialog.
        if (this.builder == null) {
            dismiss();
            return null;
        }
        Dialog dialog = this.builder.buildDialog(getActivity());
        dialog.show();
        return dialog;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.builder.release();
        ViewLayoutUtils.releaseViewTree(getView());
        this.builder = null;
        System.gc();
    }

    @Override
    public final void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clears the dismiss message so that tearing down a retained fragment's view does not
            // dismiss its dialog.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
