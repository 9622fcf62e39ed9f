/*
 * When playback completes, stops the player if a fullscreen view is still showing, then leaves
 * fullscreen video in every case.
 */
package com.galvalia.screenshare.premium.activity;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

	final MainActivity activity;
	
	MediaCompletionListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (activity.fullscreenView != null) {
			mediaPlayer.stop();
		}
		activity.exitFullscreenVideo();
	}
}
