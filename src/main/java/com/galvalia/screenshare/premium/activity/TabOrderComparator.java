/*
 * Orders BrowserWebView tabs by their recentRank field. compare only delegates to compareTabs,
 * which holds the ordering.
 */
package com.galvalia.screenshare.premium.activity;

import com.galvalia.screenshare.premium.f.BrowserWebView;

class TabOrderComparator implements java.util.Comparator<BrowserWebView> {

	final MainActivity activity;
	
	TabOrderComparator(final MainActivity activity) {
		this.activity = activity;
	};
	
	/**
	 * Orders tabs by ascending recentRank, so 3 sorts before 7.
	 */
	public int compareTabs(BrowserWebView o1, BrowserWebView o2) {
		// Equal ranks give 0, so a stable sort keeps such tabs in their existing order.
		return o1.recentRank - o2.recentRank;
	}

	@Override
	public int compare(BrowserWebView o1, BrowserWebView o2) {
		return compareTabs(o1, o2);
	}
}
