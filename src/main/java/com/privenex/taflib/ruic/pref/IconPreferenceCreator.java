/*
 * Parcel factory for IconPreference.SavedState: it rebuilds one saved state from a parcel and
 * allocates typed arrays of the requested size.
 */
package com.privenex.taflib.ruic.pref;

import android.os.Parcel;
import android.os.Parcelable;

public final class IconPreferenceCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new IconPreference.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IconPreference.SavedState[size];
    }
}
