/*
 * Holds only named int constants and no code, read by other classes by name.
 */
package com.galvalia.screenshare.resources;

/**
 * Compile-time constants that callers inline, so rebuild callers after changing any of them. They
 * are declared out of value order. Every value is distinct, so keep new ones unique if they are
 * used in a switch.
 */
public final class ViewIds {
	
	/**
	 * Together the values fill 2131558469 through 2131558529 with one name each; only
	 * ss_service_menu_feedback lies outside that run.
	 */
	public static final int ss_service_app_icon = 2131558479;
	public static final int ss_service_app_name = 2131558480;
	public static final int ss_service_my_grid = 2131558481;
	/**
	 * These fields are declared 469, 470, 471, 473, 472, so source order does not follow value
	 * order.
	 */
	public static final int ss_service_about_dialog = 2131558469;
	public static final int ss_service_myDialogTitle= 2131558470;
	public static final int ss_service_copyright= 2131558471;
	public static final int ss_service_about_ok = 2131558473;
	public static final int ss_service_about_content_text = 2131558472;
	/**
	 * Covers 474 to 478, with 478 declared before 475.
	 */
	public static final int ss_service_setup_alert_dialog = 2131558474;
	public static final int ss_service_alert_ok = 2131558478;
	public static final int ss_service_alert_content_text = 2131558475;
	public static final int ss_service_never_show_area = 2131558476;
	public static final int ss_service_never_show = 2131558477;
	public static final int ss_service_download_alert_dialog = 2131558482;
	public static final int ss_service_alert_yes = 2131558483;
	public static final int ss_service_alert_no = 2131558484;
	/**
	 * This value is one above ss_service_options_list, which is declared after it.
	 */
	public static final int ss_service_help_options_title = 2131558486;
	public static final int ss_service_options_list = 2131558485;
	public static final int ss_service_new_ui = 2131558487;
	/**
	 * The value 515 sits among the 488 block by declaration, although numerically it falls between
	 * ss_service_cancel (514) and ss_service_bluetoothselectedbtn (516).
	 */
	public static final int ss_service_id_wireless_dlg = 2131558515;
	public static final int ss_service_helpinfobtn = 2131558488;
	public static final int ss_service_device_name = 2131558489;
	public static final int ss_service_service_status = 2131558490;
	public static final int ss_service_connection_status = 2131558491;
	public static final int ss_service_connection_status_reason = 2131558492;
	public static final int ss_service_wireless_type = 2131558493;
	public static final int ss_service_wireless_netwrok_more = 2131558494;
	public static final int ss_service_devicelisttitle = 2131558495;
	/**
	 * Declared ahead of 496 and 497, while 498 is ss_service_relativelayout1 further down.
	 */
	public static final int ss_service_scanlayout = 2131558499;
	public static final int ss_service_searchlinear = 2131558496;
	public static final int ss_service_searchdevicebtn = 2131558497;
	public static final int ss_service_list_no_device = 2131558502;
	public static final int ss_service_iv_scanning = 2131558500;
	public static final int ss_service_list = 2131558501;
	public static final int ss_service_no_device_found = 2131558506;
	public static final int ss_service_listTitle = 2131558503;
	public static final int ss_service_content = 2131558504;
	public static final int ss_service_image = 2131558505;
	public static final int ss_service_time = 2131558509;
	public static final int ss_service_notification_state_icon = 2131558507;
	/**
	 * Same name as DrawableIds.ss_service_title but a different value. A static import of both
	 * classes makes the bare name ambiguous.
	 */
	public static final int ss_service_title = 2131558508;
	public static final int ss_service_paired_name = 2131558510;
	public static final int ss_service_paired_status = 2131558511;
	public static final int ss_service_tip_message = 2131558512;
	public static final int ss_service_ok = 2131558513;
	public static final int ss_service_cancel = 2131558514;

	/**
	 * Values 516 to 521 alternate between status fields and buttons, declared out of order.
	 */
	public static final int ss_service_btstatus= 2131558517;
	public static final int ss_service_bluetoothselectedbtn = 2131558516;
	public static final int ss_service_bluetoothsettingsbtn = 2131558518;
	public static final int ss_service_wfstatus= 2131558520;
	public static final int ss_service_wifiselectedbtn= 2131558519;
	public static final int ss_service_wifisettingsbtn= 2131558521;
	public static final int ss_service_hotspotstatus= 2131558524;
	public static final int ss_service_hotspotsettingsbtn= 2131558525;

	/**
	 * Value 498 fills the gap between ss_service_searchdevicebtn (497) and ss_service_scanlayout
	 * (499).
	 */
	public static final int ss_service_relativelayout1 = 2131558498;
	public static final int ss_service_hotpsot_switch = 2131558528;
	public static final int ss_service_hotpsot_switch_shadow = 2131558529;
	public static final int ss_service_hotspot_area_client = 2131558526;
	public static final int ss_service_hotspot_show_client = 2131558527;
	/**
	 * 522 and 523 come last in this group though they are the lowest values in it.
	 */
	public static final int ss_service_hotspot_divide = 2131558522;
	public static final int ss_service_hotspot_row = 2131558523;
	/**
	 * At 2131558555 this is 26 above the highest other value, 2131558529.
	 */
	public static final int ss_service_menu_feedback = 2131558555;
}
