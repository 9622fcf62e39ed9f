package com.galvalia.screenshare.premium.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galvalia.screenshare.premium.activity.MainActivity;

import java.util.Locale;

/**
 * Dialog click handler that opens the memo text of a push message as a link and then reports an
 * "ok" answer for that message to the server through ReportTask.
 */
class OpenLinkListener implements DialogInterface.OnClickListener {

	final SpringGCMReceiver receiver;
	private final String link;
	private final Context context;
	private final String msgId;

	OpenLinkListener(SpringGCMReceiver receiver, String link, Context context,
			String msgId) {
		this.receiver = receiver;
		this.link = link;
		this.context = context;
		this.msgId = msgId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Uri uri = Uri.parse(link);
		if (uri == null || uri.getScheme() == null) {
			uri = Uri.parse("http://" + link);
		}
		Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
		String scheme = uri.getScheme();
		// Schemes starting with "http" (http and https, any case) open inside MainActivity; other
		// schemes go to whichever app can browse them.
		if (scheme != null && scheme.toLowerCase(Locale.getDefault()).startsWith("http"))
			openLinkIntent = openLinkIntent.setClass(context,
					MainActivity.class);
		else
			openLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		// NEW_TASK is needed because the context comes from SpringGCMReceiver, not from an
		// Activity.
		openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(openLinkIntent);
		} catch (ActivityNotFoundException e) {
		}

		// The report is sent even when no app could open the link.
		new ReportTask(this, context, msgId).execute(new Void[]{null, null, null});

	}
}
