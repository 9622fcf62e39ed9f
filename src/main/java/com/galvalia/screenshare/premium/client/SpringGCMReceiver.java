/*
 * Handles the two broadcast actions from GcmHelper. Message texts are appended to an in-memory log
 * kept by this receiver instance. Dialog requests, sent when a push notification is tapped, start
 * MainActivity and show the message in a dialog.
 */
package com.galvalia.screenshare.premium.client;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvalia.screenshare.premium.activity.MainActivity;
import com.galvalia.screenshare.premium.util.DialogHelper;

/**
 * Broadcast receiver that collects and displays GCM messages.
 */
public class SpringGCMReceiver extends BroadcastReceiver {

	private String messageLog = "";

	private void openMainActivity(Context context)
	{
		Intent openMainIntent = new Intent(context, MainActivity.class);
		openMainIntent.setAction(Intent.ACTION_MAIN);
		openMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		openMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(openMainIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (GcmHelper.DISPLAY_MESSAGE_ACTION.equals(action)) {

			// broadcastMessage always sets this extra; the text is added with a trailing newline.
			String newMessage = intent.getExtras().getString("message");

			messageLog = messageLog + newMessage + "\n";

		} else if (GcmHelper.DISPLAY_DIALOG_ACTION.equals(action)) {


			openMainActivity(context);

			String message = intent.getExtras().getString("message");	
			String msgId = intent.getExtras().getString("msgId");
			String memo = intent.getExtras().getString("memo");


			// An empty or missing memo, as in notifications without a message id, gives a plain
			// dialog. Otherwise the memo becomes the link for OpenLinkListener, and a reply
			// handler is attached too.
			if (memo == null || memo.length() == 0) {
				DialogHelper.showDialog(context, 0, "GCM message", message, true);
			} else {
				DialogHelper.showDialog(context, 0, "GCM message", message,

						new OpenLinkListener(this, memo, context, msgId),

						new ReplyClickListener(this, context, msgId),
						true);
			}
		}

	}



}
