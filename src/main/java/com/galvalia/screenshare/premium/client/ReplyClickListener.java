package com.galvalia.screenshare.premium.client;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog click handler that starts a ReplyTask for the clicked message, passing itself, the
 * context and the message id.
 */
class ReplyClickListener implements DialogInterface.OnClickListener {

	final SpringGCMReceiver receiver;
	private final Context context;
	private final String msgId;

	ReplyClickListener(SpringGCMReceiver receiver, Context context, String msgId) {
		this.receiver = receiver;
		this.context = context;
		this.msgId = msgId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ReplyTask(this, context, msgId).execute(new Void[]{null, null, null});
	}
}
