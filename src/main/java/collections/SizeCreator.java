/*
 * Parcelable creator that rebuilds a Size by reading width then height as two ints, so the parcel
 * must hold them in that order.
 */
package collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.privenex.taflib.types.Size;

public final class SizeCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    Size size = new Size();
    size.width = parcel.readInt();
    size.height = parcel.readInt();
    return size;
  }

  @Override
  public final Object[] newArray(int size) {
    return new Size[size];
  }
}
