package com.galvalia.screenshare.premium.activity;

/**
 * One row of an options menu: its icon and text, whether it has a checkbox and whether that is
 * checked.
 */
class ViewState {
    final int pageIndex;
    final int pageCount;
    final boolean closeOnExit;
    boolean isForeground;

    ViewState(MainActivity activity, int iconId, int textId, boolean hasCheckbox, boolean checked) {
        this.pageIndex = iconId;
        this.pageCount = textId;
        this.closeOnExit = hasCheckbox;
        this.isForeground = checked;
    }
}
