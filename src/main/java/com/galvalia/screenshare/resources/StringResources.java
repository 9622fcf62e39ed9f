/*
 * Maps each ss_service_ string name to a fixed int, with no methods or state beyond these fields.
 * The 109 values cover every int from 2131099648 through 2131099756 exactly once, so no two names
 * share a value, and a new entry keeps that only if it takes an unused int. Every field but
 * ss_service_about is initialized in place, so it is a compile-time constant that callers inline.
 * ss_service_about gets its value in the static block instead.
 */
package com.galvalia.screenshare.resources;

/**
 * Declared final, so no subclass can be declared, and all of its members are static fields read
 * through the class name.
 */
public final class StringResources {

    /**
     * Blank final with no value here and one assignment in the static block, so it is not a
     * constant expression: it cannot be a switch case label or an annotation value, and each read
     * goes to the field after class initialization rather than being inlined.
     */
    public static final int ss_service_about;
    public static final int ss_service_about_content = 2131099728;
    public static final int ss_service_about_content_copyright = 2131099727;
    public static final int ss_service_about_content_title = 2131099724;
    public static final int ss_service_about_content_version = 2131099725;
    public static final int ss_service_about_content_version_name = 2131099726;
    public static final int ss_service_alwaysconnected = 2131099682;
    public static final int ss_service_app_name = 2131099649;
    public static final int ss_service_app_not_alive = 2131099667;
    public static final int ss_service_authDialogMessage = 2131099673;
    public static final int ss_service_authDialogTitle = 2131099672;
    public static final int ss_service_bluetooth = 2131099686;
    /**
     * 2131099737+7 is a constant expression folded to 2131099744 at compile time, between
     * ss_service_switching_network_tip at 2131099743 and ss_service_switch_hotspot at 2131099745.
     */
    public static final int ss_service_can_not_connect_to_other_device = 2131099737+7;
    public static final int ss_service_cancel = 2131099660;
    /**
     * 2131099704+8 folds to 2131099712, the only gap between ss_service_about at 2131099711 and
     * ss_service_loading_tip at 2131099713; any other sum inside the range would repeat a value
     * another name holds.
     */
    public static final int ss_service_change_device_name = 2131099704+8;
    public static final int ss_service_connect = 2131099670;
    public static final int ss_service_connected = 2131099692;
    public static final int ss_service_connectedDialogMessage = 2131099675;
    public static final int ss_service_connectedDialogTitle = 2131099674;
    public static final int ss_service_connecting = 2131099691;
    public static final int ss_service_connection_request_title = 2131099729;
    public static final int ss_service_connection_status_connected_to = 2131099722;
    public static final int ss_service_connection_status_connected_to_idle = 2131099723;
    public static final int ss_service_connection_status_connecting_to = 2131099721;
    public static final int ss_service_connection_status_not_connected = 2131099720;
    public static final int ss_service_connect_failed_content = 2131099731;
    public static final int ss_service_connect_failed_title = 2131099730;
    public static final int ss_service_device_list_bt_title = 2131099742;
    public static final int ss_service_device_list_wifi_title = 2131099684;
    public static final int ss_service_device_status_connected = 2131099754;
    public static final int ss_service_device_status_connecting = 2131099753;
    public static final int ss_service_device_status_not_connected = 2131099752;
    public static final int ss_service_device_status_remembered_with = 2131099755;
    public static final int ss_service_device_status_remembered_without = 2131099756;
    public static final int ss_service_disconnect = 2131099669;
    public static final int ss_service_download_app_msg = 2131099703;
    public static final int ss_service_failed = 2131099681;
    public static final int ss_service_faq = 2131099709;
    public static final int ss_service_feedback = 2131099706;
    public static final int ss_service_feedback_content = 2131099651;
    public static final int ss_service_feedback_email = 2131099648;
    public static final int ss_service_feedback_title = 2131099650;
    public static final int ss_service_forget = 2131099668;
    public static final int ss_service_has_not_googleplay = 2131099741;
    public static final int ss_service_help = 2131099705;
    public static final int ss_service_hotspot = 2131099687;
    public static final int ss_service_hotspot_setting = 2131099696;
    public static final int ss_service_install = 2131099661;
    public static final int ss_service_loading_tip = 2131099713;
    public static final int ss_service_name_blank_tip = 2131099663;
    public static final int ss_service_name_too_long_tip = 2131099707;
    public static final int ss_service_nc_reason_network_turn_off = 2131099715;
    public static final int ss_service_nc_reason_no_device = 2131099717;
    public static final int ss_service_nc_reason_no_paired_device = 2131099716;
    public static final int ss_service_nc_reason_not_connected = 2131099718;
    public static final int ss_service_nc_reason_service_off = 2131099714;
    public static final int ss_service_nc_reason_wifi_not_connected = 2131099719;
    public static final int ss_service_need_download_screenshare_content = 2131099738;
    public static final int ss_service_need_download_screenshare_title = 2131099739;
    public static final int ss_service_never_show = 2131099748;
    public static final int ss_service_no = 2131099658;
    public static final int ss_service_no_device_found = 2131099732;
    public static final int ss_service_not_connect_bt_server_dialog = 2131099708;
    public static final int ss_service_notconnected = 2131099690;
    public static final int ss_service_notconnectedDialogMessage = 2131099679;
    public static final int ss_service_notconnectedDialogTitle = 2131099676;
    public static final int ss_service_notconnectedDisconnectTip = 2131099680;
    public static final int ss_service_notify_connect = 2131099665;
    public static final int ss_service_notify_connecting = 2131099666;
    public static final int ss_service_notify_no_connect = 2131099664;
    public static final int ss_service_off = 2131099688;
    public static final int ss_service_ok = 2131099659;
    public static final int ss_service_on = 2131099689;
    public static final int ss_service_open_feedback_email_failed = 2131099736;
    public static final int ss_service_open_feedback_email_failed_title = 2131099737;
    public static final int ss_service_open_phone_bt_tip = 2131099695;
    public static final int ss_service_open_tablet_bt_tip = 2131099694;
    public static final int ss_service_open_wifi_tip = 2131099693;
    public static final int ss_service_qsg = 2131099710;
    public static final int ss_service_rememberedDialogMessage = 2131099678;
    public static final int ss_service_rememberedDialogTitle = 2131099677;
    public static final int ss_service_scanning = 2131099683;
    public static final int ss_service_screenshare = 2131099652;
    public static final int ss_service_screenshare_app_name = 2131099656;
    public static final int ss_service_screenshare_apps = 2131099655;
    /**
     * 2131099749+2 folds to 2131099751 and the next line's 2131099749+1 to 2131099750, placing the
     * two setup dialog values just after ss_service_tip_check_phone_hotspot, which holds
     * 2131099749 itself.
     */
    public static final int ss_service_setup_dialog_content = 2131099749+2;
    public static final int ss_service_setup_dialog_title = 2131099749+1;
    public static final int ss_service_start_search_failed = 2131099740;
    public static final int ss_service_status = 2131099653;
    public static final int ss_service_stop = 2131099671;
    public static final int ss_service_switch_connection_content = 2131099735;
    public static final int ss_service_switch_connection_title = 2131099734;
    public static final int ss_service_switch_hotspot = 2131099745;
    public static final int ss_service_switch_hotspot_failed = 2131099746;
    public static final int ss_service_switching_network_tip = 2131099743;
    public static final int ss_service_tip_check_phone_hotspot = 2131099749;
    public static final int ss_service_update = 2131099698;
    public static final int ss_service_update_app_msg = 2131099699;
    public static final int ss_service_update_screenshare_msg = 2131099700;
    public static final int ss_service_upgrade = 2131099701;
    public static final int ss_service_upgrade_app_msg = 2131099702;
    public static final int ss_service_upgrade_screenshare_msg = 2131099704;
    /**
     * 2131099696+1 folds to 2131099697, one above ss_service_hotspot_setting and one below
     * ss_service_update.
     */
    public static final int ss_service_version_not_match = 2131099696+1;
    public static final int ss_service_wifi = 2131099662;
    public static final int ss_service_wifi_not_connected = 2131099733;
    public static final int ss_service_wireless = 2131099685;
    public static final int ss_service_wireless_client_hotspot_title = 2131099747;
    /**
     * 2131099650+4 folds to 2131099654, filling the gap between ss_service_status at 2131099653
     * and ss_service_screenshare_apps at 2131099655; the base 2131099650 is
     * ss_service_feedback_title's own value.
     */
    public static final int ss_service_wireless_network = 2131099650+4;
    public static final int ss_service_yes = 2131099657;

    static {
        // Runs once at class initialization, which a read of ss_service_about can trigger while
        // reads of the inlined constants do not; it is the single assignment the compiler requires
        // for this blank final.
        ss_service_about = 2131099711;
    }
}
