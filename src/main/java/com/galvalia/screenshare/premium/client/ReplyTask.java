/*
 * Background task that, off the UI thread, passes the value GCMRegistrar.g returns for the context
 * as regId and sends the server a "cancel" response for the stored message id.
 */
package com.galvalia.screenshare.premium.client;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

// Tells the server that the user turned the message's link down.
class ReplyTask extends AsyncTask<Void, Void, Void> {
	final ReplyClickListener listener;
	private final Context context;
	private final String msgId;

	ReplyTask(ReplyClickListener listener, Context context, String msgId) {
		super();
		this.listener = listener;
		this.context = context;
		this.msgId = msgId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String regId = GCMRegistrar.g(context);
		// The send's outcome is not examined; the task returns null and has no completion step.
		GcmServerClient.sendUserResponse(context, regId, msgId, "cancel");
		return null;
	}
}
