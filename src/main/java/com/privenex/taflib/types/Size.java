/*
 * Mutable width and height pair, both starting at 0, that prints as WIDTHxHEIGHT (e.g. 640x480)
 * and writes itself to a parcel.
 */
package com.privenex.taflib.types;

import android.os.Parcel;
import android.os.Parcelable;

import collections.SizeCreator;

public class Size implements Parcelable {
    public int width = 0;
    public int height = 0;
    public static final Parcelable.Creator<Size> CREATOR = new SizeCreator();


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return this.width + "x" + this.height;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Width is written before height, so whatever reads a Size back must take the two ints in
        // this order.
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
    }
}
