package com.galvalia.screenshare.premium.client;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * Sends the answer "ok" for one message id through GcmServerClient.sendUserResponse, with the
 * value of GCMRegistrar.g as the regId. doInBackground runs on the AsyncTask worker thread, so the
 * blocking retries there do not stall the UI.
 */
class ReportTask extends AsyncTask<Void, Void, Void> {
	final OpenLinkListener listener;
	private final Context context;
	private final String msgId;

	ReportTask(OpenLinkListener listener, Context context, String msgId) {
		super();
		this.listener = listener;
		this.context = context;
		this.msgId = msgId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String regId = GCMRegistrar.g(context);
		GcmServerClient.sendUserResponse(context, regId, msgId, "ok");
		return null;
	}
}
