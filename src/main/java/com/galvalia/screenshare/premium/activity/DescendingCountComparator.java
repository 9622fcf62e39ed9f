/*
 * Comparator for sorting BrowserWebView tabs; compare only casts both arguments and passes them to
 * compareCount.
 */
package com.galvalia.screenshare.premium.activity;

import com.galvalia.screenshare.premium.f.BrowserWebView;

import java.util.Comparator;

/**
 * Orders tabs by recentRank, highest first.
 */
class DescendingCountComparator implements Comparator
{
    final MainActivity activity;
    
    DescendingCountComparator(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    public int compareCount(final BrowserWebView w1, final BrowserWebView w2)
    {
      // Subtraction gives descending order: for ranks 3 and 5 it returns 5 - 3 = 2, so the rank-5
      // tab sorts first.
      return w2.recentRank - w1.recentRank;
    }
    
    
    @Override
    public int compare(final Object obj1, final Object obj2)
    {
        return compareCount((BrowserWebView) obj1, (BrowserWebView) obj2);
    }
}
