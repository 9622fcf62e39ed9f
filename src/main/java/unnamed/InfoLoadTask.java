/*
 * Background task that reads the connection state and host name from ScreenShareManager off the
 * main thread, then sets the status text, subtitle and color on MainActivity. loadInfo runs in
 * doInBackground and fills the info and subtitle fields. showInfo runs in onPostExecute and reads
 * them, so those two fields carry data between the threads. After the status is shown, it starts a
 * Wi-Fi scan and clears the activity's task reference.
 */
package unnamed;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

public class InfoLoadTask extends AsyncTask<Void, Void, Void> {
	/** connection state */
	private ConnectionStatus info;

	/** subtitle */
	private String subtitle;

	/** the reference of the main activity */
	final MainActivity activity;

	public InfoLoadTask(MainActivity main) {
		this.activity = main;
	}

	/**
	 * Load information about the connection state
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected Void loadInfo(Void... params) {
		ScreenShareManager.getInstance().isNetworkTypeChanging();
		info = ScreenShareManager.getInstance().getConnectionState();
		// The host name goes through the activity's abbreviate with a limit of 20 before it is
		// stored as the subtitle.
		subtitle = activity.abbreviate(ScreenShareManager.getInstance().getHostName(), 20);
		return null;
	}

	/**
	 * Show the connection state and the host name.
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	protected void showInfo(Void v) {
		if (info != null) {
			String msg = null;
			String subtitleFinal = null;
			int color = 0;

			// States 3 and 2 need a host name to show. Without one, the status falls back to state
			// 1's name with the not-connected reason in red. Any other state shows its own name in
			// red, with info.reason as the subtitle, or an empty one.
			if (info.state == 3
					|| info.state == 2) {
				if (subtitle != null && !TextUtils.isEmpty(subtitle)) {
					subtitleFinal = subtitle;
					msg = StateNames.stateName(info.state);
					color = Color.BLACK;
				} else {
					subtitleFinal = ConfigAccessors.getNotConnectedReason();
					msg = StateNames.stateName(1);
					color = Color.RED;
				}
			} else {
				subtitleFinal = TextUtils.isEmpty(info.reason) ? "" : info.reason;
				msg = StateNames.stateName(info.state);
				color = Color.RED;
			}

			MainActivity.setStatusText(activity, msg, subtitleFinal, color);
		} else {
			AppLog.info("MainActivity", "info is null");
		}
		// This runs even when info is null, so each completion starts a scan and clears the task
		// reference.
		MainActivity.startWifiScan(activity);
		MainActivity.setDeviceLoadTask(activity, null);
		super.onPostExecute(v);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadInfo(params);
	}

	@Override
	protected void onPostExecute(Void v) {
		showInfo(v);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
