/*
 * Builds a list-based popup menu anchored to a view. The constructor inflates the content and
 * wires a MenuAdapter over one shared list of item maps, along with touch, key and click
 * listeners. addItem and setItemChecked edit that list and refresh the adapter. showAnchored
 * creates the PopupWindow on first use, drops it below the anchor, then resizes it from the
 * measured list height and the visible screen area.
 */
package com.galvalia.screenshare.premium.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvalia.screenshare.premium.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideMenuPopup {

	/**
	 * The same list object the adapter reads. Each entry is a Map under the five keys set in
	 * initMenuView.
	 */
	private List items;
	private View anchorView;
	private View contentView;
	private ListView menuList;
	Context context;
	private int popupWidth;
	private int popupHeight;
	MenuListener listener;
	PopupWindow popupWindow;
	/**
	 * Measured on the first sizing and reused while it is non-zero.
	 */
	private int listHeight = 0;

	/**
	 * Sums the heights of all rows, each measured with unconstrained specs of 0, plus one divider
	 * per gap between rows. Example: 3 rows of 48 px with 2 px dividers give 144 + 4 = 148.
	 */
	private int measureListHeight(final ListView listView) {
		final ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return 0;

		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			final View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		final int totalDividersHeight = (listView.getDividerHeight())
				* (adapter.getCount() - 1);
		return totalHeight + totalDividersHeight;
	}

	/**
	 * Width is 218 dp, capped at the visible frame width. Height starts as the list height capped
	 * at the frame height. It is then limited to the space on the anchor's side, or padded by 35
	 * when it fits, and finally raised to at least 135 dp.
	 */
	private void updatePopupSize() {
		this.popupWidth = DialogHelper.dpToPx(context, 218.0F);

		if (listHeight == 0) {
			listHeight = measureListHeight(menuList);
		}
		this.popupHeight = listHeight;

		final View parent = anchorView.getRootView();
		final Rect rect = new Rect();
		parent.getWindowVisibleDisplayFrame(rect);
		final int parentHeight = rect.height();

		popupWidth = popupWidth > rect.width() ? rect.width() : popupWidth;

		final int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		final int anchorHeight = anchorView.getHeight();

		popupHeight = popupHeight > parentHeight ? parentHeight : popupHeight;

		// Space available above or below the anchor, whichever half of the screen it is in
		int availableHeight;
		// Example: a frame 1000 high with a 100-high anchor at y=200 gives onTop and 700
		// available, so a 400 list becomes 435.
		boolean onTop = location[1] < parentHeight / 2;
		if (onTop) {
			availableHeight = parentHeight - location[1] - anchorHeight;
		} else {
			availableHeight = location[1] - anchorHeight;
		}

		if (popupHeight > availableHeight) {
			popupHeight = availableHeight;
		} else {
			popupHeight += 35;
		}

		// The minimum is applied last, so it can exceed availableHeight.
		final int minimumHeight = DialogHelper.dpToPx(context, 135.0F);
		if (minimumHeight > popupHeight) {
			popupHeight = minimumHeight;
		}

	}

	public SlideMenuPopup(final Context context, final MenuListener listener) {
		this.context = context;
		this.listener = listener;

		items = new ArrayList();
		initMenuView();
	}

	/**
	 * Creates the window once, as focusable, with an initial 200 by 150 size. Sizing runs after
	 * showAsDropDown, and update applies the new size to the window that is already showing.
	 */
	private void showPopup() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView, 200, 150, true);
		}

		popupWindow.showAsDropDown(anchorView);

		updatePopupSize();

		popupWindow.setHeight(popupHeight);
		popupWindow.setWidth(popupWidth);
		popupWindow.update(popupWidth, popupHeight);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initMenuView() {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.slidemenu, null, false);

		contentView.setOnTouchListener(new TouchDismissListener(this));

		menuList = (ListView) contentView.findViewById(R.id.menulist);

		// MenuAdapter reads all five keys, but only three view ids.
		final MenuAdapter menuAdapter = new MenuAdapter(this,
				R.layout.slidemenu_item, new String[] { "iconid", "stringid",
						"hascheckbox", "checked", "enabled" }, new int[] {
						R.id.menu_icon, R.id.menu_content, R.id.menu_checkbox });
		menuAdapter.setItems(items);
		menuList.setAdapter(menuAdapter);
		menuList.setOnKeyListener(new KeyDismissListener(this));

		menuList.setOnItemClickListener(new MenuItemClickListener(this));
	}

	/**
	 * Passes the same list again and notifies the adapter so the rows are rebuilt.
	 */
	private void refreshAdapter() {
		MenuAdapter adapter = (MenuAdapter) menuList.getAdapter();
		adapter.setItems(items);

		((BaseAdapter) menuList.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Adds an item that is enabled.
	 */
	public int addItem(final int iconId, final int id,
			final boolean hasCheckbox, final boolean isChecked) {
		return addItem(iconId, id, hasCheckbox, isChecked, true);
	}

	/**
	 * Returns the new item's index in the shared list; setItemChecked takes that index.
	 */
	public int addItem(final int iconId, final int id,
			final boolean hasCheckbox, final boolean isChecked,
			final boolean isEnabled) {

		Map item = new HashMap();
		item.put("iconid", iconId);
		item.put("stringid", id);
		item.put("hascheckbox", hasCheckbox);
		item.put("checked", isChecked);
		item.put("enabled", isEnabled);

		items.add(item);
		refreshAdapter();

		return items.size() - 1;
	}

	/**
	 * Also forces the item to enabled. Throws IndexOutOfBoundsException for an index outside the
	 * list.
	 */
	public void setItemChecked(final int index, final boolean isChecked) {
		Map item = (Map) items.get(index);
		item.remove("checked");
		item.put("checked", isChecked);
		item.put("enabled", true);

		items.set(index, item);
		refreshAdapter();
	}

	/**
	 * The anchor is stored before showing because updatePopupSize reads its position and root
	 * view.
	 */
	public void showAnchored(final View view) {
		anchorView = view;

		showPopup();
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * Does nothing when the popup was never created or is already hidden.
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
