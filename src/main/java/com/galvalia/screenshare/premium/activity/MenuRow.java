package com.galvalia.screenshare.premium.activity;

/**
 * One row of an options menu: its icon and text, whether it has a checkbox and whether that is
 * checked.
 */
class MenuRow {
    final int iconId;
    final int textId;
    final boolean hasCheckbox;
    boolean checked;

    MenuRow(MainActivity activity, int iconId, int textId, boolean hasCheckbox, boolean checked) {
        this.iconId = iconId;
        this.textId = textId;
        this.hasCheckbox = hasCheckbox;
        this.checked = checked;
    }
}
