/*
 * Rebuilds ConnectionOptions objects from a Parcel by reading two int-encoded booleans and then
 * two strings, and the untyped Creator methods delegate to typed helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for ConnectionOptions.
 */
class ConnectionOptionsCreator implements Parcelable.Creator {
	public ConnectionOptions readFromParcel(Parcel in) {
		ConnectionOptions si = new ConnectionOptions();

		// Fields must be read in the order they were written, and any nonzero int means true.
		si.enabled = (in.readInt() != 0);
		si.active = (in.readInt() != 0);
		si.packageName = in.readString();
		si.remotePackageName = in.readString();

		return si;
	}

	public ConnectionOptions[] createArray(int size) {
		return new ConnectionOptions[size];
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readFromParcel(in);
	}

}
