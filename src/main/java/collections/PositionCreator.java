/*
 * Parcelable creator that rebuilds a Position by reading x then y as two ints, so the parcel must
 * hold them in that order.
 */
package collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.privenex.taflib.types.Position;

public final class PositionCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		Position pos = new Position();
		pos.x = parcel.readInt();
		pos.y = parcel.readInt();
		return pos;
	}

	@Override
	public final Object[] newArray(int size) {
		return new Position[size];
	}
  
}
