/*
 * Callback through which the popup reports a tapped row's id, position and resulting checked
 * state.
 */
package com.galvalia.screenshare.premium.util;

public interface MenuListener {

	public void onItemChecked(final int id, final int position,
			final boolean isChecked);

}
