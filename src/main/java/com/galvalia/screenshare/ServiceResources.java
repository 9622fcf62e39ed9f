/*
 * Resolves screen-share UI resources through one static call each. String getters look up their
 * text through HelperInstance.toastContext's Resources on every call, while int getters hand back
 * view, drawable, layout, item and style ids without touching any context. Nothing is cached, so a
 * String getter follows the context's configuration, such as its locale, at the moment it runs.
 * The one ordering rule is that HelperInstance.toastContext must be assigned before any String
 * getter is called; the int getters work at any time.
 */
package com.galvalia.screenshare;

import com.galvalia.screenshare.resources.DrawableIds;
import com.galvalia.screenshare.resources.LayoutIds;
import com.galvalia.screenshare.resources.ServiceItemIds;
import com.galvalia.screenshare.resources.ViewIds;
import com.galvalia.screenshare.resources.StringResources;
import com.galvalia.screenshare.resources.StyleResources;
import com.galvalia.screenshare.service.ServiceApplication.HelperInstance;

/**
 * Static lookups that map screen-share resources to the generated R classes, so callers never
 * reference StringResources, ViewIds, DrawableIds, LayoutIds, ServiceItemIds or StyleResources
 * directly. The class holds no state of its own.
 */
public class ServiceResources {
	
	/**
	 * The context is read fresh on each call, so a null HelperInstance.toastContext throws
	 * NullPointerException here. An id missing from the resource table makes getString throw
	 * Resources.NotFoundException. Both hold for every String getter in this class.
	 */
	public static String getBluetoothDeviceListTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_device_list_bt_title);
	}
	
	/**
	 * Differs from getBluetoothDeviceListTitle only in the string id, so a caller showing the
	 * device list must pick one of the two by transport itself.
	 */
	public static String getWifiDeviceListTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_device_list_wifi_title);
	}
	
	/**
	 * Content and title of the switch-connection prompt are separate lookups, so a prompt built
	 * from them needs both this call and getSwitchConnectionTitle.
	 */
	public static String getSwitchConnectionContent(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_switch_connection_content);
	}
	
	public static String getSwitchConnectionTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_switch_connection_title);
	}
	
	public static String getNotConnectedDisconnectTip(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_notconnectedDisconnectTip);
	}
	
	/**
	 * Like the other String getters, it returns the resource text as stored, with no formatting
	 * arguments applied.
	 */
	public static String getNotConnectBtServerDialog(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_not_connect_bt_server_dialog);
	}
	
	/**
	 * getNotConnectedDialogTitle and getNotConnectedDialogMessage are separate ids, and
	 * getNotConnectedDisconnectTip is a third, unrelated one, though all three share the
	 * notconnected stem.
	 */
	public static String getNotConnectedDialogTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_notconnectedDialogTitle);
	}
	
	public static String getCannotConnectToOtherDevice(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_can_not_connect_to_other_device);
	}
	
	public static String getNotConnectedDialogMessage(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_notconnectedDialogMessage);
	}
	
	public static String getConnectionRequestTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connection_request_title);
	}
	
	/**
	 * getCancel, getStop, getYes, getNo and getOk use ids that carry no dialog name, unlike the
	 * Title and Message lookups around them.
	 */
	public static String getCancel(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_cancel);
	}
	
	/**
	 * The authorization prompt's message and title come from two ids, so callers fetch both.
	 */
	public static String getAuthDialogMessage(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_authDialogMessage);
	}
	
	public static String getAuthDialogTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_authDialogTitle);
	}
	
	public static String getStop(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_stop);
	}
	
	public static String getConnectedDialogMessage(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connectedDialogMessage);
	}
	
	public static String getRememberedDialogMessage(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_rememberedDialogMessage);
	}
	
	public static String getConnectFailedTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connect_failed_title);
	}
	
	public static String getConnectFailedContent(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connect_failed_content);
	}
	
	public static String getYes(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_yes);
	}
	
	public static String getNo(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_no);
	}
	
	/**
	 * getQsg, getFaq, getFeedback and getAbout return labels only; the about text title comes from
	 * getAboutContentTitle, a separate id.
	 */
	public static String getQsg(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_qsg);
	}
	
	public static String getFaq(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_faq);
	}
	
	public static String getFeedback(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_feedback);
	}
	
	public static String getAbout(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_about);
	}
	
	public static String getAboutContentTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_about_content_title);
	}
	
	public static String getWirelessNetwork(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_wireless_network);
	}
	
	/**
	 * The name is read from the service's own string table, not from the package label, so it can
	 * differ from what the launcher shows.
	 */
	public static String getAppName(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_app_name);
	}
	
	/*
	 * View ids
	 */
	public static int getConnectionStatusReasonId(){
		// The int getters below only return compile-time constants and never touch toastContext,
		// so they work even before the context is set. These are view ids for findViewById.
		return ViewIds.ss_service_connection_status_reason;
	}
	
	/**
	 * A compile-time constant from ViewIds; a change to the resource set shows up here only when
	 * ViewIds changes with it.
	 */
	public static int getWirelessTypeId(){
		return ViewIds.ss_service_wireless_type;
	}
	
	public static int getListId(){
		return ViewIds.ss_service_list;
	}
	
	public static int getListNoDeviceId(){
		return ViewIds.ss_service_list_no_device;
	}
	
	public static int getScanningImageId(){
		return ViewIds.ss_service_iv_scanning;
	}
	
	public static int getScanLayoutId(){
		return ViewIds.ss_service_scanlayout;
	}
	
	/**
	 * Returns the same constant as getWirelessNetworkMoreItemId, so both getters name one view.
	 * The field is spelled netwrok in ViewIds, and any reference to it has to match that spelling
	 * to compile.
	 */
	public static int getWirelessNetworkMoreId(){
		return ViewIds.ss_service_wireless_netwrok_more;
	}
	
	public static int getDeviceListTitleId(){
		return ViewIds.ss_service_devicelisttitle;
	}
	
	/**
	 * A view id. The text of the same name comes from getNoDeviceFoundText and the layout from
	 * getNoDeviceFoundLayoutId: three distinct ids that share one stem, so check the return type
	 * before passing one on.
	 */
	public static int getNoDeviceFoundId(){
		return ViewIds.ss_service_no_device_found;
	}
	
	public static int getPairedNameId(){
		return ViewIds.ss_service_paired_name;
	}
	
	public static int getPairedStatusId(){
		return ViewIds.ss_service_paired_status;
	}
	
	public static int getHelpOptionsTitleId(){
		return ViewIds.ss_service_help_options_title;
	}
	
	public static int getOptionsListId(){
		return ViewIds.ss_service_options_list;
	}
	
	public static int getAboutDialogId(){
		return ViewIds.ss_service_about_dialog;
	}
	
	public static int getAboutOkId(){
		return ViewIds.ss_service_about_ok;
	}
	
	public static int getAboutContentTextId(){
		return ViewIds.ss_service_about_content_text;
	}
	
	public static int getCopyrightId(){
		return ViewIds.ss_service_copyright;
	}
	
	/**
	 * Names a view inside the wireless dialog, not the layout; the layout id comes from
	 * getWirelessDialogLayoutId.
	 */
	public static int getWirelessDlgId(){
		return ViewIds.ss_service_id_wireless_dlg;
	}
	
	public static int getHotspotSettingsButtonId(){
		return ViewIds.ss_service_hotspotsettingsbtn;
	}
	
	public static int getHotspotStatusId(){
		return ViewIds.ss_service_hotspotstatus;
	}
	
	/**
	 * The Bluetooth and Wi-Fi selected and settings buttons each have their own id, so handlers
	 * registered on one transport don't reach the other.
	 */
	public static int getBluetoothSelectedButtonId(){
		return ViewIds.ss_service_bluetoothselectedbtn;
	}
	
	public static int getBluetoothSettingsButtonId(){
		return ViewIds.ss_service_bluetoothsettingsbtn;
	}
	
	public static int getWifiSettingsButtonId(){
		return ViewIds.ss_service_wifisettingsbtn;
	}
	
	public static int getWifiSelectedButtonId(){
		return ViewIds.ss_service_wifiselectedbtn;
	}
	
	public static int getBluetoothStatusId(){
		return ViewIds.ss_service_btstatus;
	}
	
	public static int getWifiStatusId(){
		return ViewIds.ss_service_wfstatus;
	}
	
	public static int getMyDialogTitleId(){
		return ViewIds.ss_service_myDialogTitle;
	}
	
	/**
	 * String getters pick up again after the view-id block. The class is not grouped by return
	 * type, so check the return type rather than the position before calling without a context.
	 */
	public static String getHotspotSetting(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_hotspot_setting);
	}
	
	/**
	 * Needs the context set, like every String getter, even though it sits next to int getters
	 * that don't.
	 */
	public static String getSwitchingNetworkTip(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_switching_network_tip);
	}
	
	public static String getOpenWifiTip(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_open_wifi_tip);
	}
	
	public static String getWifiNotConnected(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_wifi_not_connected);
	}
	
	public static String getHasNotGooglePlay(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_has_not_googleplay);
	}
	
	public static String getNoDeviceFoundText(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_no_device_found);
	}
	
	/**
	 * Title and content of the download prompt are two ids, fetched separately.
	 */
	public static String getNeedDownloadScreenshareTitle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_need_download_screenshare_title);
	}
	
	public static String getNeedDownloadScreenshareContent(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_need_download_screenshare_content);
	}
	
	/**
	 * The device status texts form a set: not connected, connecting and connected, plus two
	 * remembered forms. The caller picks one by its own state, since nothing here chooses.
	 */
	public static String getDeviceStatusNotConnected(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_device_status_not_connected);
	}
	
	public static String getDeviceStatusConnecting(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_device_status_connecting);
	}
	
	public static String getDeviceStatusConnected(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_device_status_connected);
	}
	
	public static String getDeviceStatusRememberedWith(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_device_status_remembered_with);
	}
	
	/**
	 * The Without form is a distinct id from getDeviceStatusRememberedWith; swapping them changes
	 * only the text shown.
	 */
	public static String getDeviceStatusRememberedWithout(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_device_status_remembered_without);
	}
	
	/**
	 * Drawable ids start here. They are for calls that take a drawable resource id and will not
	 * match a view passed to findViewById.
	 */
	public static int getAppNotificationIconId(){
		return DrawableIds.ss_service_app_notification_icon;
	}
	
	public static int getDisconnectedIconId(){
		return DrawableIds.ss_service_disconnected_icon;
	}
	
	public static int getTitlebarConnectingIconId(){
		return DrawableIds.ss_service_titlebar_connecting;
	}
	
	public static int getConnectedYesIconId(){
		return DrawableIds.ss_service_connected_yes;
	}
	
	/**
	 * getSlipOnIconId and getSlipOffIconId return two drawable ids; the caller chooses between
	 * them from its own on/off state.
	 */
	public static int getSlipOnIconId(){
		return DrawableIds.ss_service_slip_on;
	}
	
	public static int getSlipOffIconId(){
		return DrawableIds.ss_service_slip_off;
	}
	
	/**
	 * Despite sitting among the drawable getters, this returns a view id from ViewIds.
	 */
	public static int getNewUiId(){
		return ViewIds.ss_service_new_ui;
	}
	
	public static int getHelpInfoButtonId(){
		return ViewIds.ss_service_helpinfobtn;
	}
	
	public static int getSearchDeviceButtonId(){
		return ViewIds.ss_service_searchdevicebtn;
	}
	
	/**
	 * Same constant as getWirelessNetworkMoreId, so comparing the two gives equal values. Pointing
	 * one at a different field without the other would split lookups that now find the same view.
	 */
	public static int getWirelessNetworkMoreItemId(){
		return ViewIds.ss_service_wireless_netwrok_more;
	}
	
	public static int getServiceStatusId(){
		return ViewIds.ss_service_service_status;
	}
	
	public static int getDeviceNameId(){
		return ViewIds.ss_service_device_name;
	}
	
	public static int getConnectionStatusId(){
		return ViewIds.ss_service_connection_status;
	}
	
	/**
	 * A String among view ids, so it still needs HelperInstance.toastContext set.
	 */
	public static String getFailed(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_failed);
	}
	
	/**
	 * getSetupAlertDialogId and getDownloadAlertDialogId name root views, while getAlertOkId,
	 * getAlertYesId and getAlertNoId name buttons. getNeverShowId and getNeverShowAreaId are
	 * separate ids for the check and its surrounding area.
	 */
	public static int getSetupAlertDialogId(){
		return ViewIds.ss_service_setup_alert_dialog;
	}
	
	public static int getAlertContentTextId(){
		return ViewIds.ss_service_alert_content_text;
	}
	
	public static int getNeverShowId(){
		return ViewIds.ss_service_never_show;
	}
	
	public static int getNeverShowAreaId(){
		return ViewIds.ss_service_never_show_area;
	}
	
	public static int getAlertOkId(){
		return ViewIds.ss_service_alert_ok;
	}
	
	public static int getDownloadAlertDialogId(){
		return ViewIds.ss_service_download_alert_dialog;
	}
	
	public static int getAlertYesId(){
		return ViewIds.ss_service_alert_yes;
	}
	
	public static int getAlertNoId(){
		return ViewIds.ss_service_alert_no;
	}
	
	/**
	 * Returns a drawable id from DrawableIds even though it sits among view ids, so it is not a
	 * findViewById argument.
	 */
	public static int getButtonOnDefaultId(){
		return DrawableIds.ss_service_btn_on_default;
	}
	
	/*
	 * Layout
	 */
	
	public static int getNoDeviceFoundLayoutId(){
		// Layout ids from LayoutIds, the kind passed to setContentView or a LayoutInflater. Each
		// differs from any view id of similar name.
		return LayoutIds.ss_service_no_device_found_layout;
	}
	
	public static int getPairedLayoutId(){
		return LayoutIds.ss_service_paired;
	}
	
	public static int getHelpInfoDialogLayoutId(){
		return LayoutIds.ss_service_help_info_dialog;
	}
	
	public static int getHelpOptionsLayoutId(){
		return LayoutIds.ss_service_help_options;
	}
	
	public static int getAboutLayoutId(){
		return LayoutIds.ss_service_about;
	}
	
	public static int getWirelessDialogLayoutId(){
		return LayoutIds.ss_service_wireless_dialog;
	}
	
	public static int getWirelessDialogClientLayoutId(){
		return LayoutIds.ss_service_wireless_dialog_client;
	}
	
	public static int getAlertDialogLayoutId(){
		return LayoutIds.ss_service_alert_dlg;
	}
	
	/**
	 * No orientation logic is here; the caller chooses between this and getMainLandscapeLayoutId.
	 */
	public static int getMainLayoutId(){
		return LayoutIds.ss_service_main;
	}
	
	public static int getMainLandscapeLayoutId(){
		return LayoutIds.ss_service_main_landscape;
	}
	
	/**
	 * A layout id, the counterpart of the view id from getDownloadAlertDialogId, which names a
	 * view inside the inflated layout.
	 */
	public static int getDownloadAlertDialogLayoutId(){
		return LayoutIds.ss_service_download_alert_dlg;
	}
	
	/*
	 * Connected / remembered item resources
	 */
	
	public static int getConnectedItemId(){
		// Ids read from ServiceItemIds rather than ViewIds. Keep them on that class when the
		// resources are regenerated.
		return ServiceItemIds.ss_service_connectedItem;
	}
	
	/**
	 * Comes from ServiceItemIds like getConnectedItemId, not from ViewIds.
	 */
	public static int getRememberedItemId(){
		return ServiceItemIds.ss_service_rememberedItem;
	}
	/*
	 * Style id
	 */
	public static int getFullHeightDialogStyleId(){
		// A style resource id, the kind taken as a theme argument when building a dialog, not a
		// view or layout id.
		return StyleResources.ss_service_FullHeightDialog;
	}
	
	
	/*
	 * Connection status strings
	 */
	
	public static String getAlwaysConnected(){
		// Connection status strings follow; each needs HelperInstance.toastContext set.
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_alwaysconnected);
	}
	
	public static String getVersionNotMatch(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_version_not_match);
	}
	
	/**
	 * getBluetooth and getWifi return transport labels only; they say nothing about which
	 * transport is active.
	 */
	public static String getBluetooth(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_bluetooth);
	}
	
	public static String getWifi(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_wifi);
	}
	
	/**
	 * The three Notify strings and the three ConnectionStatus strings are separate ids for the
	 * same states, so updating one set's wording leaves the other unchanged.
	 */
	public static String getNotifyNoConnect(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_notify_no_connect);
	}
	
	public static String getNotifyConnecting(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_notify_connecting);
	}
	
	public static String getNotifyConnect(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_notify_connect);
	}
	
	public static String getConnectionStatusNotConnected(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connection_status_not_connected);
	}
	
	/**
	 * getString is called without format arguments, so any placeholder in the ConnectingTo,
	 * ConnectedTo or ConnectedToIdle texts comes back unfilled; a caller adding a device name must
	 * format it itself.
	 */
	public static String getConnectionStatusConnectingTo(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connection_status_connecting_to);
	}
	
	public static String getConnectionStatusConnectedTo(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connection_status_connected_to);
	}
	
	public static String getConnectionStatusConnectedToIdle(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connection_status_connected_to_idle);
	}
	
	/**
	 * The Nc reason texts are alternatives for why no connection exists. Nothing here decides
	 * which applies; the caller chooses.
	 */
	public static String getNcReasonServiceOff(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_nc_reason_service_off);
	}
	
	public static String getNcReasonNetworkTurnOff(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_nc_reason_network_turn_off);
	}
	
	public static String getNcReasonNoPairedDevice(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_nc_reason_no_paired_device);
	}
	
	public static String getNcReasonNoDevice(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_nc_reason_no_device);
	}
	
	public static String getNcReasonNotConnected(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_nc_reason_not_connected);
	}
	
	public static String getNcReasonWifiNotConnected(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_nc_reason_wifi_not_connected);
	}
	
	/**
	 * getConnected and getConnecting are distinct ids from the Notify and DeviceStatus strings for
	 * similar states.
	 */
	public static String getConnected(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connected);
	}
	
	public static String getConnecting(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_connecting);
	}
	
	/*
	 * Setup
	 */
	public static String getSetupDialogTitle(){
		// The setup prompt's title and content are two lookups, paired with view ids such as
		// getSetupAlertDialogId and getAlertContentTextId.
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_setup_dialog_title);
	}
	
	public static String getSetupDialogContent(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_setup_dialog_content);
	}
	
	/**
	 * Returned as stored, with no error detail added, since no arguments are passed to getString.
	 */
	public static String getStartSearchFailed(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_start_search_failed);
	}
	
	public static String getLoadingTip(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_loading_tip);
	}
	
	/**
	 * Reads the context like every String getter, so it fails the same way if
	 * HelperInstance.toastContext is still null.
	 */
	public static String getOk(){
		return HelperInstance.toastContext.getResources().getString(StringResources.ss_service_ok);
	}
}
