package com.galvalia.screenshare.premium.util;

/**
 * Interface TipCallback - Callback for handling tip close event
 */
public interface TipCallback {
	/**
	 * Receives the checkbox state at dismissal; called once for each dismissal.
	 */
	public void onTipClosed(boolean dontShowAgain);
}
