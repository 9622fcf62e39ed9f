/*
 * Holds a client package name, a remote package name and an info string, plus a callback kept in
 * memory only. toJson writes the three strings under keys with the same names, and fromJson reads
 * them back into this object, so the two round-trip the strings but never the callback.
 */
package unnamed;

import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionInfo {
    public String packageName = "";
    public String remotePackageName = "";
    public String info = "";
    /**
     * Not part of the JSON and only set by the four-argument constructor.
     */
    ScreenShareServiceCallback callback = null;

    public ConnectionInfo() {
    }

    public ConnectionInfo(String packageName, String remotePackName, String info, ScreenShareServiceCallback callback) {
        this.packageName = packageName == null ? "" : packageName;
        this.remotePackageName = remotePackName == null ? "" : remotePackName;
        this.info = info == null ? "" : info;
        this.callback = callback;
    }

    /**
     * Fills this object in place and returns it. It returns null for null or empty input, for bad
     * JSON, or when any of the three keys is missing; on a missing key, fields assigned before the
     * failure keep their new values.
     */
    public ConnectionInfo fromJson(String target) {
        ConnectionInfo info = null;
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(target);
            packageName = jo.getString("packageName");
            remotePackageName = jo.getString("remotePackageName");
            this.info = jo.getString("info");
            info = this;
        } catch (JSONException e) {
            e.printStackTrace(System.err);
        }
        return info;
    }

    /**
     * Null fields are written as empty strings, and null is returned only if a put throws
     * JSONException.
     */
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("packageName", (packageName == null ? "" : packageName));
            jo.put("remotePackageName", (remotePackageName == null ? "" : remotePackageName));
            jo.put("info", (info == null ? "" : info));

            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }
}
