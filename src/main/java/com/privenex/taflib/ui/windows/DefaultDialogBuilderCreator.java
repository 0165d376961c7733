package com.privenex.taflib.ui.windows;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates builders without reading the parcel; each call returns a new, empty
 * DefaultDialogBuilder.
 */
public final class DefaultDialogBuilderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new TafDefaultDialog.DefaultDialogBuilder();
    }

    @Override
    public final Object[] newArray(int size) {
        return new TafDefaultDialog.DefaultDialogBuilder[size];
    }
}
