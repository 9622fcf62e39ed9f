package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Only name, address, wifiAddress, btAddress, type and connected cross a parcel; every other field
 * comes back at its default.
 */
public class DeviceInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new DeviceInfoCreator();
	
    /** device name */
    public String name = "";
    
    /** device id */
    public String address = "";

    /** Wi-Fi address */
    public String wifiAddress = "";

    /** Bluetooth address */
    public String btAddress = "";

    public String note = "";

    public String tag = "";

    public long lastSeen = 0;

    /** device type */
    public int type = 5;

    /** device level */
    private int level = 5;

    public long createdAt = 0;

    public long updatedAt = 0;

    /** enabled */
    public boolean enabled = true;

    /** connected */
    public boolean connected = false;

    public int retries = 0;

    /**
     * Reads the length prefix written by writeOptionalString; a prefix of 0 yields null, so an
     * empty string comes back as null.
     */
    public static String readOptionalString(Parcel in) {
        return 0 < in.readInt() ? in.readString() : null;
    }

    /**
     * The length goes first so a reader can tell absence: "ab" writes 2, then "ab"; null and ""
     * both write only 0.
     */
    public static void writeOptionalString(Parcel out, String str) {
        if (str == null || str.length() <= 0) {
            out.writeInt(0);
        } else {
            out.writeInt(str.length());
            out.writeString(str);
        }
    }

    /**
     * Null matches only null; two non-null strings are compared ignoring case.
     */
    private boolean equalsIgnoreCaseNullSafe(String a, String b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return a.equalsIgnoreCase(b);
        }
    }

    public int getLevel() {
    	return level;
    }

    /**
     * Get short name to show user.
     * @param networkType 1 selects the Bluetooth address, anything else the Wi-Fi address
     * @return short name
     */
    public String getLabel(int networkType) {
    	String label = networkType == 1 ? btAddress : wifiAddress;
        // TextUtils.isEmpty treats null as empty, so this never returns null.
        return TextUtils.isEmpty(label) ? "" : label;
    }

    /**
     * Devices match only when address, name, wifiAddress and btAddress all match ignoring case; type,
     * state and the other fields are not compared. A null src never matches.
     */
    public boolean isSameDevice(DeviceInfo src) {
        boolean isSame = false;

        if (src != null) {
            if (this == src) {
                isSame = true;
            } else {
                try {
                    if (equalsIgnoreCaseNullSafe(this.address, src.address)) {
                        if (equalsIgnoreCaseNullSafe(this.name, src.name)) {
                            if (equalsIgnoreCaseNullSafe(this.wifiAddress, src.wifiAddress)) {
                                if (equalsIgnoreCaseNullSafe(this.btAddress, src.btAddress)) {
                                    isSame = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSame;
    }

    /**
     * Levels 1 and 2 are ignored and keep the current value; any other value is stored.
     */
    public void setLevel(int level) {
    	if (level == 2
    			|| level == 1) {
    		return;
    	} else {
    		this.level = level;
    	}
    }

	/**
	 * Copies identity, type, connection state and lastSeen only; level, note, tag, timestamps,
	 * enabled and retries keep their own values. src must not be null.
	 */
	public void copyFrom(DeviceInfo src) {
		this.name = src.name;
		this.address = src.address;
		this.wifiAddress = src.wifiAddress;
		this.btAddress = src.btAddress;
		this.type = src.type;
		this.connected = src.connected;
		this.lastSeen = src.lastSeen;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match DeviceInfoCreator.readDevice field for field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeOptionalString(out, this.name);
        writeOptionalString(out, this.address);
        writeOptionalString(out, this.wifiAddress);
        writeOptionalString(out, this.btAddress);

        out.writeInt(this.type);
        out.writeInt(connected ? 1 : 0);
    }
}
