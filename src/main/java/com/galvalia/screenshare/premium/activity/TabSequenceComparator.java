package com.galvalia.screenshare.premium.activity;

import java.util.Comparator;

import com.galvalia.screenshare.premium.f.BrowserWebView;

class TabSequenceComparator implements Comparator<BrowserWebView> {

	final MainActivity activity;
	
	TabSequenceComparator(final MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Ascending lastErrorCode again, matching the other tab comparators; equal codes compare as 0.
	 */
	public int compareTabs(BrowserWebView o1, BrowserWebView o2) {
		return o1.lastErrorCode - o2.lastErrorCode;
	}

	@Override
	public int compare(BrowserWebView o1, BrowserWebView o2) {
		return compareTabs(o1, o2);
	}
}
