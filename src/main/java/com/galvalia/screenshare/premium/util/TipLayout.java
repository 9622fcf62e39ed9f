/*
 * Frame view that inflates the tip box layout and asks its owning TipPopup to reposition the popup
 * after every layout pass.
 */
package com.galvalia.screenshare.premium.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galvalia.screenshare.premium.client.R;

/**
 * Class TipLayout - Special view for listening for layout events
 */
class TipLayout extends FrameLayout
{
	final TipPopup owner;

	public TipLayout(TipPopup tipPopup, Context context){
		super(context);
		owner = tipPopup;

		addView(View.inflate(owner.context, R.layout.tipbox, null));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after the children are laid out, so updatePosition reads the tip's real width and
		// height.
		owner.updatePosition();
	}
}
