package com.galvalia.screenshare.premium.activity;

import java.util.Comparator;

import com.galvalia.screenshare.premium.f.BrowserWebView;

class TabIndexComparator implements Comparator<BrowserWebView> {

	final MainActivity activity;
	
	TabIndexComparator(final MainActivity activity) {
		this.activity = activity;
	};
	
	/**
	 * Orders tabs by ascending lastErrorCode; for example, codes -2 and 0 give a negative result.
	 */
	public int compareTabs(BrowserWebView o1, BrowserWebView o2) {
		return o1.lastErrorCode - o2.lastErrorCode;
	}

	@Override
	public int compare(BrowserWebView o1, BrowserWebView o2) {
		return compareTabs(o1, o2);
	}
}
