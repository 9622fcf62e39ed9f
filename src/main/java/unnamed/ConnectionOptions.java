package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionOptions implements Parcelable {
	public static final Parcelable.Creator CREATOR = new ConnectionOptionsCreator();
	
    public boolean enabled = true;
    
    public boolean active = false;

    public String packageName = "";

    public String remotePackageName = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A reader must take enabled, active, packageName, remotePackageName in this order;
		// booleans travel as 1 or 0.
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(active ? 1 : 0);
		dest.writeString(packageName);
		dest.writeString(remotePackageName);
	}
}
