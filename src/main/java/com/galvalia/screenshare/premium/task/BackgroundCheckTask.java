package com.galvalia.screenshare.premium.task;

import android.preference.PreferenceManager;

import com.galvalia.screenshare.premium.activity.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server for the newest version code of this package (the answer is the number
 * as plain text) and, when it is above the installed one, has the activity offer the update.
 * The server is the one given, else the "UpdateCheckUrl" setting; with neither there is no check.
 */
public class BackgroundCheckTask implements Runnable {

	final MainActivity activity;
	private final String checkUrl;

	public BackgroundCheckTask(MainActivity activity, String checkUrl) {
		this.activity = activity;
		this.checkUrl = checkUrl;
	}

	@Override
	public void run() {
		String server = checkUrl != null ? checkUrl
				: PreferenceManager.getDefaultSharedPreferences(activity).getString("UpdateCheckUrl", null);
		if (server == null || server.length() == 0) {
			return;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(server + "?package=" + activity.getPackageName()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			int latest = Integer.parseInt(line.trim());
			if (latest > activity.getAppVersionCode()) {
				activity.uiHandler.obtainMessage(5001, "market://details?id=" + activity.getPackageName()).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
