/*
 * Starts a download once the confirmation dialog is answered. The task is first registered with
 * PurchaseManager, then its worker starts and a short toast reports the start. The pressed button
 * is not checked, so whichever button this listener is attached to starts the download.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.DownloadTask;
import com.galvalia.screenshare.premium.purchase.PurchaseManager;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	private final DownloadTask download;
	
	DownloadConfirmListener(final MainActivity activity, final DownloadTask download) {
		this.activity = activity;
		this.download = download;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PurchaseManager.getInstance().addItem(download);
		download.startWorker();
		Toast.makeText(activity, activity.getString(R.string.Main_DownloadStartedMsg), 
				Toast.LENGTH_SHORT).show();
	}
}
