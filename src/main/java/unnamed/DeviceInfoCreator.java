/*
 * Rebuilds a DeviceInfo from a parcel written by DeviceInfo.writeToParcel, reading the four
 * optional strings, then type, then the connected flag, in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

class DeviceInfoCreator implements Parcelable.Creator {
	public DeviceInfo readDevice(Parcel in) {
		DeviceInfo dst = new DeviceInfo();
		// The writer sends an empty string as a bare 0 length, so a field that was "" on the
		// sender arrives here as null, not "".
		dst.name = DeviceInfo.readOptionalString(in);
		dst.address = DeviceInfo.readOptionalString(in);
		dst.wifiAddress = DeviceInfo.readOptionalString(in);
		dst.btAddress = DeviceInfo.readOptionalString(in);

		dst.type = in.readInt();
		// Any nonzero int counts as connected, which covers the 1 or 0 the writer emits.
		dst.connected = (in.readInt() != 0);
		return dst;
	}

	public DeviceInfo[] newDeviceArray(int size) {
		return new DeviceInfo[size];
	}

    @Override
    public Object createFromParcel(Parcel in) {
    	return readDevice(in);
    }

    @Override
    public Object[] newArray(int size) {
    	return newDeviceArray(size);
    }
}
