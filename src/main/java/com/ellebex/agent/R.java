package com.ellebex.agent;

public final class R {
  private R() {
  }

  public static final class color {
    public static int amber_accent = 2131034139;

    public static int btn_primary_text = 2131034152;

    public static int chip_filter_bg = 2131034161;

    public static int chip_filter_icon_tint = 2131034162;

    public static int chip_filter_stroke = 2131034163;

    public static int chip_filter_text = 2131034164;

    public static int dashboard_background_bottom = 2131034165;

    public static int dashboard_background_top = 2131034166;

    public static int dashboard_outline = 2131034167;

    public static int dashboard_surface = 2131034168;

    public static int dashboard_surface_soft = 2131034169;

    public static int dashboard_text_primary = 2131034170;

    public static int dashboard_text_secondary = 2131034171;

    public static int dashboard_white_80 = 2131034172;

    public static int event_error_chip = 2131034217;

    public static int event_error_icon = 2131034218;

    public static int event_error_stroke = 2131034219;

    public static int event_error_surface = 2131034220;

    public static int event_matched_chip = 2131034221;

    public static int event_matched_icon = 2131034222;

    public static int event_matched_stroke = 2131034223;

    public static int event_matched_surface = 2131034224;

    public static int event_neutral_chip = 2131034225;

    public static int event_neutral_icon = 2131034226;

    public static int event_neutral_stroke = 2131034227;

    public static int event_neutral_surface = 2131034228;

    public static int event_pending_chip = 2131034229;

    public static int event_pending_icon = 2131034230;

    public static int event_pending_stroke = 2131034231;

    public static int event_pending_surface = 2131034232;

    public static int event_success_chip = 2131034233;

    public static int event_success_icon = 2131034234;

    public static int event_success_stroke = 2131034235;

    public static int event_success_surface = 2131034236;

    public static int event_warning_chip = 2131034237;

    public static int event_warning_icon = 2131034238;

    public static int event_warning_stroke = 2131034239;

    public static int event_warning_surface = 2131034240;

    public static int green_accent = 2131034243;

    public static int ic_launcher_background = 2131034246;

    public static int red_accent = 2131034911;

    public static int royal_blue_500 = 2131034914;

    public static int royal_blue_700 = 2131034915;

    public static int royal_blue_800 = 2131034916;

    public static int royal_blue_900 = 2131034917;

    private color() {
    }
  }

  public static final class drawable {
    public static int bg_active_badge = 2131165305;

    public static int bg_dashboard_gradient = 2131165306;

    public static int bg_device_card_gradient = 2131165307;

    public static int bg_dot_green = 2131165308;

    public static int bg_icon_btn_glass = 2131165309;

    public static int ic_arrow_back_24 = 2131165323;

    public static int ic_block_24 = 2131165325;

    public static int ic_check_circle_24 = 2131165332;

    public static int ic_close_24 = 2131165335;

    public static int ic_content_copy = 2131165336;

    public static int ic_edit_24 = 2131165337;

    public static int ic_error_24 = 2131165338;

    public static int ic_expand_more_24 = 2131165339;

    public static int ic_filter_list_24 = 2131165340;

    public static int ic_inbox_24 = 2131165341;

    public static int ic_language_24 = 2131165343;

    public static int ic_launcher_foreground = 2131165344;

    public static int ic_launcher_foreground_image = 2131165345;

    public static int ic_logout_24 = 2131165346;

    public static int ic_menu_24 = 2131165350;

    public static int ic_more_horiz_24 = 2131165351;

    public static int ic_open_in_new_24 = 2131165356;

    public static int ic_person_24 = 2131165357;

    public static int ic_refresh_24 = 2131165358;

    public static int ic_replay_24 = 2131165359;

    public static int ic_save_24 = 2131165360;

    public static int ic_schedule_24 = 2131165361;

    public static int ic_settings_24 = 2131165363;

    public static int ic_smartphone_24 = 2131165364;

    public static int ic_visibility_24 = 2131165365;

    public static int ic_visibility_off_24 = 2131165366;

    public static int ic_vpn_key_24 = 2131165367;

    private drawable() {
    }
  }

  public static final class id {
    public static int dashboard_scroll = 2131230857;

    public static int dashboard_toolbar = 2131230858;

    public static int drawer_layout = 2131230887;

    public static int event_detail_amount = 2131230903;

    public static int event_detail_copy_trx_btn = 2131230904;

    public static int event_detail_created_at = 2131230905;

    public static int event_detail_device = 2131230906;

    public static int event_detail_error = 2131230907;

    public static int event_detail_error_container = 2131230908;

    public static int event_detail_icon = 2131230909;

    public static int event_detail_message = 2131230910;

    public static int event_detail_payment_method = 2131230911;

    public static int event_detail_received_at = 2131230912;

    public static int event_detail_reference = 2131230913;

    public static int event_detail_reference_divider = 2131230914;

    public static int event_detail_reference_row = 2131230915;

    public static int event_detail_retries = 2131230916;

    public static int event_detail_retries_row = 2131230917;

    public static int event_detail_retry_btn = 2131230918;

    public static int event_detail_root = 2131230919;

    public static int event_detail_sender = 2131230920;

    public static int event_detail_server_status = 2131230921;

    public static int event_detail_server_status_divider = 2131230922;

    public static int event_detail_server_status_row = 2131230923;

    public static int event_detail_status = 2131230924;

    public static int event_detail_title = 2131230925;

    public static int event_detail_toolbar = 2131230926;

    public static int event_detail_trx_id = 2131230927;

    public static int filter_all = 2131230936;

    public static int filter_month = 2131230937;

    public static int filter_today = 2131230938;

    public static int filter_week = 2131230939;

    public static int main_content = 2131230994;

    public static int nav_api_configuration = 2131231054;

    public static int nav_payment_methods = 2131231055;

    public static int nav_sign_out = 2131231056;

    public static int navigation_copyright_text = 2131231063;

    public static int navigation_drawer = 2131231064;

    public static int navigation_footer = 2131231065;

    public static int navigation_version_text = 2131231067;

    public static int navigation_view = 2131231068;

    public static int payment_methods_container = 2131231109;

    public static int payment_methods_empty_text = 2131231110;

    public static int payment_methods_refresh_btn = 2131231111;

    public static int payment_methods_root = 2131231112;

    public static int payment_methods_summary = 2131231113;

    public static int payment_methods_toolbar = 2131231114;

    public static int setup_api_key_input = 2131231157;

    public static int setup_api_key_layout = 2131231158;

    public static int setup_base_url_input = 2131231159;

    public static int setup_base_url_layout = 2131231160;

    public static int setup_cancel_btn = 2131231161;

    public static int setup_device_id_input = 2131231162;

    public static int setup_device_id_layout = 2131231163;

    public static int setup_progress_bar = 2131231164;

    public static int setup_save_btn = 2131231165;

    public static int setup_screen = 2131231166;

    public static int setup_signing_secret_input = 2131231167;

    public static int setup_signing_secret_layout = 2131231168;

    public static int setup_validation_text = 2131231169;

    public static int stats_filter_group = 2131231203;

    public static int status_api_key_value = 2131231204;

    public static int status_base_url_value = 2131231205;

    public static int status_connect_btn = 2131231206;

    public static int status_connection_badge = 2131231207;

    public static int status_connection_dot = 2131231208;

    public static int status_connection_label = 2131231209;

    public static int status_copy_api_key_btn = 2131231210;

    public static int status_copy_device_btn = 2131231211;

    public static int status_copy_url_btn = 2131231212;

    public static int status_dashboard_content = 2131231213;

    public static int status_device_id_value = 2131231214;

    public static int status_device_name = 2131231215;

    public static int status_edit_config_btn = 2131231216;

    public static int status_events_meta_text = 2131231217;

    public static int status_failed_count_value = 2131231218;

    public static int status_filter_btn = 2131231219;

    public static int status_last_success_value = 2131231220;

    public static int status_last_sync_value = 2131231221;

    public static int status_load_more_btn = 2131231222;

    public static int status_log_container = 2131231223;

    public static int status_log_empty = 2131231224;

    public static int status_monitoring_toggle_btn = 2131231225;

    public static int status_monitoring_value = 2131231226;

    public static int status_no_credentials_card = 2131231227;

    public static int status_open_url_btn = 2131231228;

    public static int status_queued_count_value = 2131231229;

    public static int status_refresh_btn = 2131231230;

    public static int status_retry_btn = 2131231231;

    public static int status_screen = 2131231232;

    public static int status_success_rate_value = 2131231233;

    public static int status_toggle_api_key_btn = 2131231234;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_event_detail = 2131427356;

    public static int activity_main = 2131427357;

    public static int activity_payment_methods = 2131427358;

    private layout() {
    }
  }

  public static final class menu {
    public static int main_drawer_menu = 2131558400;

    private menu() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131755036;

    public static int drawer_copyright = 2131755055;

    public static int drawer_version_placeholder = 2131755056;

    private string() {
    }
  }

  public static final class style {
    public static int Base_Theme_SmsGatewayAgent = 2131820664;

    public static int TextAppearance_SmsGateway_Toolbar_Title = 2131821065;

    public static int Theme_SmsGatewayAgent = 2131821174;

    public static int Widget_SmsGatewayAgent_Chip_Filter = 2131821672;

    private style() {
    }
  }

  public static final class xml {
    public static int network_security_config = 2131951616;

    private xml() {
    }
  }
}
