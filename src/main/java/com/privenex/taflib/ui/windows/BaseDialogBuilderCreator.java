/*
 * Creates builders without reading the parcel: each call returns a new BaseDialogBuilder(0), so
 * saved builder state is not restored.
 */
package com.privenex.taflib.ui.windows;

import android.os.Parcel;
import android.os.Parcelable;

public final class BaseDialogBuilderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new TafBaseDialog.BaseDialogBuilder(0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TafBaseDialog.BaseDialogBuilder[size];
    }
}
