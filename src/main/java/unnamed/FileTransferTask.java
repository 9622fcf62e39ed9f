package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file an app sends to its counterpart app on the peer. packageName is the sending app,
 * remotePackageName the receiving one, clientPath the local file, serverPath the key the peer
 * asks its app to map to a local path. The zip paths are set when the file goes zipped.
 */
public class FileTransferTask {

	public String packageName;
	public String remotePackageName;
	public String clientPath;
	/** empty unless the file goes zipped; the Wi-Fi header carries zipServerPath always */
	public String zipClientPath = "";
	public String serverPath;
	public String zipServerPath = "";
	public String extraInfo;
	public long fileLength;
	public boolean pending;

	public FileTransferTask() {
	}

	public FileTransferTask(String packageName, String remotePackageName, String clientPath,
			String serverPath, String extraInfo) {
		this.packageName = packageName;
		this.remotePackageName = remotePackageName;
		this.clientPath = clientPath;
		this.serverPath = serverPath;
		this.extraInfo = extraInfo;
	}

	/**
	 * Everything the receiving side needs; zipClientPath stays local.
	 */
	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("packageName", packageName);
			object.put("remotePackageName", remotePackageName);
			object.put("clientPath", clientPath);
			object.put("serverPath", serverPath);
			object.put("zipServerPath", zipServerPath);
			object.put("extraInfo", extraInfo);
			object.put("fileLength", fileLength);
		} catch (JSONException e) {
			e.printStackTrace(System.err);
		}
		return object.toString();
	}

	/**
	 * null when the text is not such an object.
	 */
	public static FileTransferTask fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			FileTransferTask info = new FileTransferTask(object.optString("packageName", null),
					object.getString("remotePackageName"), object.optString("clientPath", null),
					object.getString("serverPath"), object.optString("extraInfo", null));
			info.zipServerPath = object.optString("zipServerPath");
			info.fileLength = object.optLong("fileLength");
			return info;
		} catch (JSONException e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * The same file of the same app with the same extra info.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FileTransferTask)) {
			return false;
		}
		FileTransferTask other = (FileTransferTask) o;
		return TextUtils.equals(packageName, other.packageName)
				&& TextUtils.equals(clientPath, other.clientPath)
				&& TextUtils.equals(extraInfo, other.extraInfo);
	}

	@Override
	public int hashCode() {
		return (packageName + "|" + clientPath + "|" + extraInfo).hashCode();
	}
}
