/*
 * Shows a tip with a title, HTML content, a close button and a checkbox, pointing at an anchor
 * view. The constructor builds the views once; show loads the content text and opens a new
 * PopupWindow at the origin of the anchor's parent. Each later layout pass of the TipLayout calls
 * updatePosition, which moves and sizes the window relative to the anchor and picks a matching
 * background. Closing by button or back key dismisses the window, and the dismiss listener reports
 * the checkbox state to the callback.
 */
package com.galvalia.screenshare.premium.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;

public class TipPopup implements View.OnClickListener
{
	Context context;
	// true when the popup does not fit above the anchor and is placed below it
	private boolean below = true;
	/**
	 * False only when the popup is pushed to the right screen edge; with below it selects the
	 * background drawable.
	 */
	private boolean alignLeft = true;
	private View anchorView;

	private WindowManager windowManager;
	private PopupWindow popupWindow;
	private TipLayout tipView;
	private String contentText;
	CheckBox optionCheckBox;

	TipCallback listener;

	public TipPopup(Context context, TipCallback listener)
	{
		this.context = context;
		this.listener = listener;
		
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

		initViews();
	}
	
	private void showPopup(final View anchor)
	{
        // The tip view may still belong to an earlier window, and a view can have only one parent,
        // so it is detached first.
        final ViewGroup parent = (ViewGroup) tipView.getParent();
        if (parent != null)
        {
            parent.removeView(tipView);
        }

        anchorView = anchor;
		
		// Cleared on each show so an earlier choice is not reported for this tip.
		optionCheckBox.setChecked(false);

		popupWindow = null;
		popupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOnDismissListener(new TipDismissListener(this));
		ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		// Placed at 0,0 for now; updatePosition moves it once the layout has measured the tip.
		popupWindow.showAtLocation(((View)anchorView.getParent()), Gravity.NO_GRAVITY, 0, 0);
		
		TextView contentView = (TextView) tipView.findViewById(R.id.content);
		contentView.setText(Html.fromHtml(contentText));
	}

	private void initViews() {
		tipView = new TipLayout(this, context);

		Button closeButton = (Button) tipView.findViewById(R.id.close);
		closeButton.setOnClickListener(this);

		TextView titleView = (TextView) tipView.findViewById(R.id.title);
		titleView.setText(Html.fromHtml(context.getString(R.string.tip_title)));

		TextView contentView = (TextView) tipView.findViewById(R.id.content);
		contentView.setOnKeyListener(new TipKeyListener(this));
		
		optionCheckBox = (CheckBox) tipView.findViewById(R.id.option);
	}

	private void updateBackground() {
		final View tipContent = tipView.findViewById(R.id.tipsMainView);

		// Above the anchor one drawable is used; below it, the drawable depends on whether the tip
		// is left-aligned or right-aligned.
		if (below) {
			if (alignLeft) {
				tipContent.setBackgroundResource(R.drawable.tipbox2);
			}
			else {
				tipContent.setBackgroundResource(R.drawable.tipbox3);
			}
		}
		else {
			tipContent.setBackgroundResource(R.drawable.tipbox1);
		}
	}

	protected void updatePosition() {
		// Example: screen 1080 wide, anchor at x 100, y 50, size 200x80, tip 600x300. The anchor
		// center is 200 and x starts at -100; 300 is more than 50, so the tip goes below. 200 is
		// less than 300, so x becomes 0 with left alignment, and y becomes 50+80=130.
		int windowWidth = windowManager.getDefaultDisplay().getWidth();

		int[] anchorCoords = { 0, 0 };
		int[] popupCoords = { 0, 0 };

		anchorView.getLocationOnScreen(anchorCoords);

		int popupWidth = tipView.getWidth();
		int popupHeight = tipView.getHeight();

		if (popupWidth > windowWidth)
			popupWidth = windowWidth;
		
		int anchorCenter = anchorCoords[0] + anchorView.getWidth() / 2;
		popupCoords[0] = anchorCoords[0] + anchorView.getWidth() / 2 - popupWidth / 2;
		popupCoords[1] = anchorCoords[1] - popupHeight;

		// Below is chosen when the tip is taller than the space above the anchor's top edge.
		if (popupHeight > anchorCoords[1])
			below = true;
		else
			below = false;

		// Reset on every pass so a previous right-edge placement does not persist when the tip is
		// centered.
		alignLeft = true;
		if (anchorCenter < popupWidth / 2) {
			popupCoords[0] = 0;
			alignLeft = true;
		}
		else if (anchorCenter > windowWidth - popupWidth / 2) {
			popupCoords[0] = windowWidth - popupWidth;
			alignLeft = false;
		}

		if (below)
			popupCoords[1] = anchorCoords[1] + anchorView.getHeight();

		updateBackground();

		popupWindow.update(popupCoords[0], popupCoords[1], popupWidth, popupHeight);
	}

	public void show(View view) {
		contentText = context.getString(R.string.tip_content);
		showPopup(view);
	}

	public boolean isShowing() {
		// True only while the tip view is attached to a window and visible.
		return tipView != null && tipView.getParent() != null && tipView.isShown();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
