package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionOptions implements Parcelable {
	public static final Parcelable.Creator CREATOR = new ScanInfoCreator();
	
    public boolean enabled = true;
    
    public boolean secure = false;

    public String host = "";

    public String token = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A reader must take enabled, secure, host, token in this order; booleans travel as 1 or
		// 0.
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(secure ? 1 : 0);
		dest.writeString(host);
		dest.writeString(token);
	}
}
