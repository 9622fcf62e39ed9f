/*
 * Maps seven style names to the ints 2131296256 through 2131296262, each used once.
 */
package com.galvalia.screenshare.resources;

public final class StyleResources {

    public static final int ss_service_FullHeightDialog;
    public static final int ss_service_StatusBarBackground = 2131296256;
    public static final int ss_service_XTheme = 2131296257;
    public static final int ss_service_layout_full = 2131296258;
    public static final int ss_service_layout_horizontal = 2131296260;
    public static final int ss_service_layout_vertical = 2131296261;
    public static final int ss_service_layout_wrap = 2131296259;

    static {
        // Sole assignment of this blank final, made at class initialization, so reads of it are
        // not inlined.
        ss_service_FullHeightDialog = 2131296262;
    }
}
