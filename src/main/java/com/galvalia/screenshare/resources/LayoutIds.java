/*
 * Holds 18 named int constants whose values are distinct and run without gaps from 2130903059 to
 * 2130903076; like any static final int with a constant initialiser, each is inlined into code
 * that reads it.
 */
package com.galvalia.screenshare.resources;

public final class LayoutIds {
	public static final int ss_service_network_list = 2130903069;
	public static final int ss_service_notification = 2130903071;
	public static final int ss_service_page_num_iv = 2130903072;
	public static final int ss_service_installdialog = 2130903066;
	public static final int ss_service_apps_dialog = 2130903062;
	public static final int ss_service_app_picker_item = 2130903061;
	public static final int ss_service_update_dialog = 2130903074;

	public static final int ss_service_about = 2130903059;
	public static final int ss_service_alert_dlg = 2130903060;
	public static final int ss_service_download_alert_dlg = 2130903063;
	public static final int ss_service_help_info_dialog = 2130903064;
	public static final int ss_service_help_options = 2130903065;
	public static final int ss_service_paired = 2130903073;
	public static final int ss_service_main = 2130903067;
	/**
	 * The landscape variant is the value right after ss_service_main: 2130903068 against
	 * 2130903067.
	 */
	public static final int ss_service_main_landscape = 2130903068;
	public static final int ss_service_no_device_found_layout = 2130903070;
	
	public static final int ss_service_wireless_dialog = 2130903075;
	public static final int ss_service_wireless_dialog_client = 2130903076;
}
