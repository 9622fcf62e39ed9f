/*
 * Reports every media error as unhandled by returning false, which makes MediaPlayer call its
 * completion listener next.
 */
package com.galvalia.screenshare.premium.activity;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener {

	final MainActivity activity;
	
	MediaErrorListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		return false;
	}
}
