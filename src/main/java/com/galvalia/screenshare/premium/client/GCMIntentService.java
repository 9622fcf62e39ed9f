/*
 * Receives push messages and registration callbacks and turns each into side effects: a
 * DISPLAY_MESSAGE_ACTION broadcast that SpringGCMReceiver collects, and a line appended to the
 * PREFERENCE_COMMONLOG preference through GcmHelper. Incoming messages and deleted-message counts
 * also post a status-bar notification. Tapping that notification sends a DISPLAY_DIALOG_ACTION
 * broadcast carrying msgId, message and memo, which SpringGCMReceiver turns into a dialog. The
 * callback that gets a new registration id stores it, then registers it with the server through
 * GcmServerClient, which blocks while it retries.
 */
package com.galvalia.screenshare.premium.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.galvalia.screenshare.premium.activity.BrowserApplication;

import java.util.Random;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Used where there is no server message id: msgId becomes "-1" and the memo is empty, so
	 * SpringGCMReceiver later shows the plain dialog without link or reply handlers.
	 */
	private static void showNoIdNotification(Context context, String message) {
		showNotification(context, "-1", message, "");
	}

	private static void showNotification(Context context, String msgId, String message, String memo)
	{

		long whenTime = System.currentTimeMillis();
		int icon = R.drawable.ic_stat_gcm;

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message, whenTime);

		int appTitleId = (BrowserApplication.instance.isServerPackage) ? R.string.ApplicationPhoneName : R.string.ApplicationTabletName;
		String contentTitle = context.getString(appTitleId);

		final Intent appIntent = new Intent(context, BrowserApplication.class)
		.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent dialogIntent = new Intent(GcmHelper.DISPLAY_DIALOG_ACTION);

		dialogIntent.putExtra("msgId", msgId);
		dialogIntent.putExtra("message", message);
		dialogIntent.putExtra("memo", memo);

		// This request code and the notification id on the last line both come from a Random
		// seeded with whenTime, so they are the same number. Notifications posted at different
		// milliseconds normally get different codes, which keeps FLAG_UPDATE_CURRENT from
		// overwriting an older notification's extras.
		int requestID = new Random(whenTime).nextInt();
		int flags =  PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestID, dialogIntent, flags);


		notification.setLatestEventInfo(context, contentTitle, message, pendingIntent);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(new Random(whenTime).nextInt(), notification);
	}

	@Override
	protected void onMessage(Context context, Intent intent) { 
		// Missing extras stay null and appear as the text "null" in the broadcast and log line.
		String msgId = intent.getStringExtra("msgId");
		String type = intent.getStringExtra("type");
		String message = intent.getStringExtra("message");
		String memo = intent.getStringExtra("memo");

		GcmHelper.broadcastMessage(context, "msgId:" + msgId + "type:"+ type + ", message:"+ message + ", memo:"+ memo);

		showNotification(context, msgId, message, memo);


		// The log grows by reading and rewriting the whole stored string; loadPreference returns
		// an empty string the first time, so the log starts with a newline.
		GcmHelper.savePreference(context, GcmHelper.PREFERENCE_COMMONLOG, GcmHelper.loadPreference(context, GcmHelper.PREFERENCE_COMMONLOG) + "\n" +
				"msgId:" + msgId + "type:"+ type + ", message:"+ message + ", memo:"+ memo);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = getString(R.string.gcm_deleted, total);
		GcmHelper.broadcastMessage(context, message);
		showNoIdNotification(context, message);
		GcmHelper.savePreference(context, GcmHelper.PREFERENCE_COMMONLOG, GcmHelper.loadPreference(context, GcmHelper.PREFERENCE_COMMONLOG) + "\n" + message);
	}

	@Override
	public void b(Context context, String errorId) {
		GcmHelper.broadcastMessage(context, getString(R.string.gcm_error, errorId));
		GcmHelper.savePreference(context, GcmHelper.PREFERENCE_COMMONLOG, GcmHelper.loadPreference(context, GcmHelper.PREFERENCE_COMMONLOG) + "\n" + getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean a(Context context, String errorId) {
		GcmHelper.broadcastMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		GcmHelper.savePreference(context, GcmHelper.PREFERENCE_COMMONLOG, GcmHelper.loadPreference(context, GcmHelper.PREFERENCE_COMMONLOG) + "\n" + getString(R.string.gcm_recoverable_error, errorId));
		// Logs the same way as b, then returns whatever the superclass decides for this error id.
		return super.a(context, errorId);
	}

	@Override
	protected void c(Context context, String regId) {
		// The id is stored before the server call, so it is kept even when all registration
		// attempts fail; registerDevice blocks for up to five attempts with growing sleeps.
		GcmHelper.savePreference(context, GcmHelper.PREFERENCE_REGID, regId);
		GcmHelper.broadcastMessage(context, getString(R.string.gcm_registered));		
		GcmServerClient.registerDevice(context, regId);
		GcmHelper.savePreference(context, GcmHelper.PREFERENCE_COMMONLOG, GcmHelper.loadPreference(context, GcmHelper.PREFERENCE_COMMONLOG) + "\n" + getString(R.string.gcm_registered));
	}

	@Override
	protected void d(Context context, String regId) {
		GcmHelper.broadcastMessage(context, getString(R.string.gcm_unregistered));
		// The server is told about the unregistration only when GCMRegistrar.j returns true for
		// this context.
		if (GCMRegistrar.j(context)) {
			GcmServerClient.unregisterDevice(context, regId);
		}
		GcmHelper.savePreference(context, GcmHelper.PREFERENCE_COMMONLOG, GcmHelper.loadPreference(context, GcmHelper.PREFERENCE_COMMONLOG) + "\n" + getString(R.string.gcm_unregistered));
	}
}
