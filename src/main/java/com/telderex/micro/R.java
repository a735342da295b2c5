package com.telderex.micro;

@SuppressWarnings("all")
public final class R {
    private R() {
    }

    public static final class array {
        public static final int yike_quality_level_values = 0x7f01074b;
        public static final int yike_suspend_time_values = 0x7f01074c;

        private array() {

        }
    }

    public static final class attr {
        public static final int yike_circleBackgroundColor = 0x7f020864;
        public static final int yike_circle_finished_color = 0x7f020865;
        public static final int yike_circle_max = 0x7f020866;
        public static final int yike_circle_prefix_text = 0x7f020867;
        public static final int yike_circle_progress = 0x7f020868;
        public static final int yike_circle_suffix_text = 0x7f020869;
        public static final int yike_circle_text_color = 0x7f02086a;
        public static final int yike_circle_text_size = 0x7f02086b;
        public static final int yike_circle_unfinished_color = 0x7f02086c;
        public static final int yike_isAutoMove = 0x7f02086d;
        public static final int yike_left_bottom_radius = 0x7f02086e;
        public static final int yike_left_top_radius = 0x7f02086f;
        public static final int yike_progressTextColor = 0x7f020870;
        public static final int yike_progressTextSize = 0x7f020871;
        public static final int yike_radius = 0x7f020872;
        public static final int yike_right_bottom_radius = 0x7f020873;
        public static final int yike_right_top_radius = 0x7f020874;
        public static final int yike_showCircle = 0x7f020875;
        public static final int yike_showProgress = 0x7f020876;
        public static final int yike_waterColor = 0x7f020877;

        private attr() {

        }
    }

    public static final class color {
        public static final int yike_background_trans = 0x7f04079f;
        public static final int yike_btn_text_color = 0x7f0407a0;
        public static final int yike_common_theme_color = 0x7f0407a1;
        public static final int yike_debug_blue = 0x7f0407a2;
        public static final int yike_download_text_color = 0x7f0407a3;
        public static final int yike_editor_color_selector = 0x7f0407a4;
        public static final int yike_float_choose_normal = 0x7f0407a5;
        public static final int yike_float_text_color = 0x7f0407a6;
        public static final int yike_full_download_background = 0x7f0407a7;
        public static final int yike_micro_theme_primary_color = 0x7f0407a8;
        public static final int yike_stream_info_text_color = 0x7f0407a9;

        private color() {

        }
    }

    public static final class dimen {
        public static final int yike_cutout_default_height = 0x7f0507c3;
        public static final int yike_dialog_button_radius = 0x7f0507c4;
        public static final int yike_dialog_download_bg_radius = 0x7f0507c5;
        public static final int yike_dialog_height_content = 0x7f0507c6;
        public static final int yike_dialog_width = 0x7f0507c7;
        public static final int yike_float_ad_banner_height = 0x7f0507c8;
        public static final int yike_float_ad_banner_port_height = 0x7f0507c9;
        public static final int yike_float_button_bg_radius = 0x7f0507ca;
        public static final int yike_float_fab_size = 0x7f0507cb;
        public static final int yike_float_margin_bottom = 0x7f0507cc;
        public static final int yike_float_margin_top = 0x7f0507cd;
        public static final int yike_float_menu_x = 0x7f0507ce;
        public static final int yike_float_menu_y = 0x7f0507cf;
        public static final int yike_float_partition_margin = 0x7f0507d0;
        public static final int yike_float_partition_port_margin = 0x7f0507d1;
        public static final int yike_float_space_height = 0x7f0507d2;
        public static final int yike_float_srm_margin_bottom = 0x7f0507d3;
        public static final int yike_float_srm_margin_top = 0x7f0507d4;
        public static final int yike_float_tips_height_size = 0x7f0507d5;
        public static final int yike_float_tips_width_size = 0x7f0507d6;
        public static final int yike_float_tips_x = 0x7f0507d7;
        public static final int yike_float_tips_y = 0x7f0507d8;
        public static final int yike_float_window_margin = 0x7f0507d9;
        public static final int yike_float_window_padding = 0x7f0507da;
        public static final int yike_float_window_padding_p = 0x7f0507db;
        public static final int yike_float_window_port_padding = 0x7f0507dc;
        public static final int yike_float_window_width = 0x7f0507dd;
        public static final int yike_float_window_width_p = 0x7f0507de;
        public static final int yike_help_promp_height = 0x7f0507df;
        public static final int yike_help_promp_margin = 0x7f0507e0;
        public static final int yike_multi_card_padding = 0x7f0507e1;
        public static final int yike_multi_card_padding_p = 0x7f0507e2;

        private dimen() {

        }
    }

    public static final class drawable {
        public static final int ic_download = 0x7f06079f;
        public static final int shape_pay_dialog_bg = 0x7f0607ac;
        public static final int yike_float_banner = 0x7f0607af;
        public static final int yike_float_bottom = 0x7f0607b0;
        public static final int yike_float_download = 0x7f0607b1;
        public static final int yike_float_setting = 0x7f0607b2;
        public static final int yike_float_tips = 0x7f0607b3;
        public static final int yike_full_download_bottom_mark = 0x7f0607b4;
        public static final int yike_full_download_text_red_text = 0x7f0607b5;
        public static final int yike_ic_add = 0x7f0607b6;
        public static final int yike_ic_back = 0x7f0607b7;
        public static final int yike_ic_close = 0x7f0607b8;
        public static final int yike_ic_common_btn_bg = 0x7f0607b9;
        public static final int yike_ic_common_btn_dark = 0x7f0607ba;
        public static final int yike_ic_common_btn_dark_normal = 0x7f0607bb;
        public static final int yike_ic_common_btn_disable = 0x7f0607bc;
        public static final int yike_ic_common_btn_normal = 0x7f0607bd;
        public static final int yike_ic_continue = 0x7f0607be;
        public static final int yike_ic_custom_toast_bg = 0x7f0607bf;
        public static final int yike_ic_download = 0x7f0607c0;
        public static final int yike_ic_editor = 0x7f0607c1;
        public static final int yike_ic_editor_ok = 0x7f0607c2;
        public static final int yike_ic_flag_new = 0x7f0607c3;
        public static final int yike_ic_float_back = 0x7f0607c4;
        public static final int yike_ic_float_btn = 0x7f0607c5;
        public static final int yike_ic_float_choose_hightlight_bg = 0x7f0607c6;
        public static final int yike_ic_float_choose_normal = 0x7f0607c7;
        public static final int yike_ic_float_close = 0x7f0607c8;
        public static final int yike_ic_float_help_bg = 0x7f0607c9;
        public static final int yike_ic_float_menu_close = 0x7f0607ca;
        public static final int yike_ic_float_paused = 0x7f0607cb;
        public static final int yike_ic_float_right_item_bg = 0x7f0607cc;
        public static final int yike_ic_float_setting = 0x7f0607cd;
        public static final int yike_ic_float_top_item_bg = 0x7f0607ce;
        public static final int yike_ic_forcel_upgrade_bg = 0x7f0607cf;
        public static final int yike_ic_game_window_close = 0x7f0607d0;
        public static final int yike_ic_help_prompt = 0x7f0607d1;
        public static final int yike_ic_launcher_background = 0x7f0607d2;
        public static final int yike_ic_loading_bg = 0x7f0607d3;
        public static final int yike_ic_loading_point = 0x7f0607d4;
        public static final int yike_ic_loading_progress_bar = 0x7f0607d5;
        public static final int yike_ic_loading_text_bg = 0x7f0607d6;
        public static final int yike_ic_login_btn_bg = 0x7f0607d7;
        public static final int yike_ic_login_btn_disable = 0x7f0607d8;
        public static final int yike_ic_login_btn_normal = 0x7f0607d9;
        public static final int yike_ic_multi_finish = 0x7f0607da;
        public static final int yike_ic_multi_flag_bg = 0x7f0607db;
        public static final int yike_ic_multi_instance = 0x7f0607dc;
        public static final int yike_ic_multi_line_bg = 0x7f0607dd;
        public static final int yike_ic_multi_line_editor_bg = 0x7f0607de;
        public static final int yike_ic_multi_line_new_bg = 0x7f0607df;
        public static final int yike_ic_multi_quit_bg = 0x7f0607e0;
        public static final int yike_ic_pause = 0x7f0607e1;
        public static final int yike_ic_progress_bg = 0x7f0607e2;
        public static final int yike_ic_progress_layout_bg = 0x7f0607e3;
        public static final int yike_ic_restart = 0x7f0607e4;
        public static final int yike_ic_setting = 0x7f0607e5;
        public static final int yike_ic_small_widow = 0x7f0607e6;
        public static final int yike_ic_stream_info_bg = 0x7f0607e7;
        public static final int yike_ic_switch_thumb = 0x7f0607e8;
        public static final int yike_ic_switch_track = 0x7f0607e9;
        public static final int yike_ic_switch_track_select = 0x7f0607ea;
        public static final int yike_ic_switch_track_unselect = 0x7f0607eb;
        public static final int yike_ic_web_back_bg = 0x7f0607ec;
        public static final int yike_ic_window_audio = 0x7f0607ed;
        public static final int yike_ic_window_close = 0x7f0607ee;
        public static final int yike_ic_window_mute = 0x7f0607ef;
        public static final int yike_selector_blue = 0x7f0607f0;
        public static final int yike_selector_switch_thumb_back = 0x7f0607f1;
        public static final int yike_selector_switch_track_back = 0x7f0607f2;
        public static final int yike_shape_user_protocol_accept = 0x7f0607f3;
        public static final int yike_shape_user_protocol_content_dark_bg = 0x7f0607f4;
        public static final int yike_shape_user_protocol_content_light_bg = 0x7f0607f5;
        public static final int yike_shape_user_protocol_dark_reject = 0x7f0607f6;
        public static final int yike_shape_user_protocol_light_bg = 0x7f0607f7;
        public static final int yike_shape_user_protocol_light_reject = 0x7f0607f8;
        public static final int yike_yike_dialog_vr_base_bg = 0x7f0607f9;

        private drawable() {

        }
    }

    public static final class id {
        public static final int action_tips = 0x7f070762;
        public static final int ad_banner_img = 0x7f070765;
        public static final int back = 0x7f070549;
        public static final int btn_input_ensure = 0x7f070771;
        public static final int button_bar = 0x7f070773;
        public static final int button_divider = 0x7f070774;
        public static final int circle_progress = 0x7f07077a;
        public static final int complete = 0x7f07077e;
        public static final int contentFrame = 0x7f070780;
        public static final int contentView = 0x7f070782;
        public static final int content_container = 0x7f070783;
        public static final int download_progress_container = 0x7f070789;
        public static final int download_progress_layout = 0x7f07078a;
        public static final int et_input = 0x7f07078e;
        public static final int first = 0x7f070796;
        public static final int first_item = 0x7f070797;
        public static final int fl_full_download_root = 0x7f070798;
        public static final int flag_new = 0x7f070799;
        public static final int float_ad_banner = 0x7f07079a;
        public static final int float_close = 0x7f07079c;
        public static final int float_container = 0x7f07079d;
        public static final int float_restart = 0x7f07079e;
        public static final int float_setting = 0x7f07079f;
        public static final int forth_item = 0x7f0707a3;
        public static final int full_container = 0x7f0707a4;
        public static final int game_multi_instance_click = 0x7f0707a6;
        public static final int game_render_view = 0x7f0707a7;
        public static final int game_status = 0x7f0707a8;
        public static final int help_image = 0x7f0707ab;
        public static final int help_promp_text = 0x7f0707ac;
        public static final int hp_full_download = 0x7f0707af;
        public static final int image = 0x7f070253;
        public static final int image_area = 0x7f0707b4;
        public static final int iv_full_download_bg = 0x7f0707b8;
        public static final int iv_full_download_last_frame = 0x7f0707b9;
        public static final int iv_setting_back = 0x7f0707ba;
        public static final int iv_splash_anim = 0x7f0707bb;
        public static final int ll_pay_tip = 0x7f0707c3;
        public static final int loading_layout = 0x7f0707c4;
        public static final int loading_progress = 0x7f0707c5;
        public static final int loading_progress_container = 0x7f0707c6;
        public static final int loading_text = 0x7f0707c7;
        public static final int loading_version = 0x7f0707c8;
        public static final int m_rank = 0x7f0707c9;
        public static final int m_switching = 0x7f0707ca;
        public static final int mask_view = 0x7f0707cb;
        public static final int message = 0x7f070256;
        public static final int middle = 0x7f070257;
        public static final int middle_divider = 0x7f07045b;
        public static final int multi_loading = 0x7f0707cf;
        public static final int multi_recyclerview = 0x7f0707d0;
        public static final int net_state_switch = 0x7f0707d2;
        public static final int net_state_title = 0x7f0707d3;
        public static final int p_add = 0x7f0707db;
        public static final int p_change = 0x7f0707dc;
        public static final int p_current_flog = 0x7f0707dd;
        public static final int p_editor_img = 0x7f0707de;
        public static final int p_fail_text = 0x7f0707df;
        public static final int p_line_bg = 0x7f0707e0;
        public static final int p_line_new_bg = 0x7f0707e1;
        public static final int p_note = 0x7f0707e2;
        public static final int p_quit = 0x7f0707e3;
        public static final int p_snapshot = 0x7f0707e4;
        public static final int p_title_layout = 0x7f0707e5;
        public static final int padding_left = 0x7f0707e6;
        public static final int paused = 0x7f0707e8;
        public static final int pb_pay = 0x7f0707e9;
        public static final int percent = 0x7f070704;
        public static final int percent_text = 0x7f0707eb;
        public static final int progress = 0x7f0707ec;
        public static final int quality_choose = 0x7f0707ef;
        public static final int quality_layout = 0x7f0707f0;
        public static final int quit = 0x7f0707f1;
        public static final int restart_game_click = 0x7f0707f4;
        public static final int second = 0x7f070806;
        public static final int second_item = 0x7f070807;
        public static final int small_window_click = 0x7f07080e;
        public static final int srm_layout = 0x7f070815;
        public static final int state_img = 0x7f070817;
        public static final int state_text = 0x7f070818;
        public static final int streamInfo = 0x7f070819;
        public static final int suspend_state_title = 0x7f07081c;
        public static final int suspend_switch_button = 0x7f07081d;
        public static final int suspend_timeout = 0x7f07081e;
        public static final int sw_debug_game_info = 0x7f07081f;
        public static final int sw_debug_log = 0x7f070820;
        public static final int third_item = 0x7f070829;
        public static final int title = 0x7f07003f;
        public static final int title_des_tv = 0x7f07082d;
        public static final int tv_down_info = 0x7f070832;
        public static final int tv_down_now_complete = 0x7f070833;
        public static final int tv_download_progress_key = 0x7f070834;
        public static final int tv_full_download_left_tip = 0x7f070835;
        public static final int tv_full_download_right_tip = 0x7f070836;
        public static final int tv_left_tip = 0x7f070837;
        public static final int tv_pay_confirm = 0x7f070838;
        public static final int tv_pay_title = 0x7f070839;
        public static final int tv_right_tip = 0x7f07083b;
        public static final int tv_setting_back = 0x7f07083c;
        public static final int tv_setting_rtt = 0x7f07083d;
        public static final int view_space1 = 0x7f070843;
        public static final int view_space2 = 0x7f070844;
        public static final int water = 0x7f070845;
        public static final int webview = 0x7f070846;
        public static final int window_audio = 0x7f070847;
        public static final int window_close = 0x7f070848;
        public static final int wv_pay = 0x7f07084b;
        public static final int wv_protocol = 0x7f07084c;

        public static final int bt_local_config = 0x7f07076f;
        public static final int bt_run = 0x7f070770;
        public static final int et_area = 0x7f07078d;
        public static final int et_local_config = 0x7f07078f;
        public static final int et_vmid = 0x7f070790;
        public static final int float_btn = 0x7f07079b;
        public static final int float_setting_layout = 0x7f0707a0;
        public static final int float_setting_visible = 0x7f0707a1;
        public static final int game_multi_instance = 0x7f0707a5;
        public static final int ll_debug_game_info = 0x7f0707c1;
        public static final int ll_debug_log = 0x7f0707c2;
        public static final int notify_progress_bar = 0x7f0707da;
        public static final int restart_game = 0x7f0707f3;
        public static final int small_window = 0x7f07080d;
        public static final int some_id = 0x7f07080f;
        public static final int tv_accept = 0x7f070831;
        public static final int tv_reject = 0x7f07083a;
        public static final int user_id = 0x7f070841;
        public static final int version = 0x7f070842;

        private id() {

        }
    }

    public static final class layout {
        public static final int activity_pay_h5 = 0x7f090767;
        public static final int dialog_input_layout = 0x7f090768;
        public static final int yike_activity_debug = 0x7f090774;
        public static final int yike_activity_game2_layout = 0x7f090775;
        public static final int yike_activity_game_layout = 0x7f090777;
        public static final int yike_activity_webview_layout = 0x7f090778;
        public static final int yike_choose_view_layout = 0x7f090779;
        public static final int yike_dialog_alert_content = 0x7f09077a;
        public static final int yike_dialog_base_layout = 0x7f09077b;
        public static final int yike_dialog_download = 0x7f09077c;
        public static final int yike_dialog_forceupgrade_layout = 0x7f09077d;
        public static final int yike_dialog_mulit_option = 0x7f09077e;
        public static final int yike_dialog_privacy_protocol_dark = 0x7f09077f;
        public static final int yike_dialog_privacy_protocol_light = 0x7f090780;
        public static final int yike_dialog_privacy_protocol_port = 0x7f090781;
        public static final int yike_dialog_suspend_timeout = 0x7f090782;
        public static final int yike_download_progress_layout = 0x7f090783;
        public static final int yike_float_button_layout = 0x7f090784;
        public static final int yike_float_gamewindow_layout = 0x7f090785;
        public static final int yike_float_panel_dialog = 0x7f090786;
        public static final int yike_float_setting_layout = 0x7f090787;
        public static final int yike_float_setting_port_layout = 0x7f090788;
        public static final int yike_float_tips_layout = 0x7f090789;
        public static final int yike_item_mulit_layout = 0x7f09078a;
        public static final int yike_toast_cutom_layout = 0x7f09078b;
        public static final int yike_activity_game_backup = 0x7f090776;

        public static final int notification_layout = 0x7f09076b;

        private layout() {

        }
    }

    public static final class mipmap {
        public static final int yike_ic_loading_bg = 0x7f12074b;
        public static final int yike_ic_loading_bg_port = 0x7f12074c;

        private mipmap() {

        }
    }

    public static final class string {
        public static final int app_name = 0x7f0a0000;
        public static final int toast_alipay_h5pay_fail = 0x7f0a0779;
        public static final int toast_wechat_h5pay_fail = 0x7f0a077a;
        public static final int yike_again_click_back_app = 0x7f0a077b;
        public static final int yike_alert_back_guide = 0x7f0a077c;
        public static final int yike_alert_back_guide_one = 0x7f0a077d;
        public static final int yike_alert_btn_cancel = 0x7f0a077e;
        public static final int yike_alert_btn_continue = 0x7f0a077f;
        public static final int yike_alert_btn_continue_game = 0x7f0a0780;
        public static final int yike_alert_btn_dl_bg = 0x7f0a0781;
        public static final int yike_alert_btn_dl_bg_one = 0x7f0a0782;
        public static final int yike_alert_btn_iknow = 0x7f0a0784;
        public static final int yike_alert_btn_ok = 0x7f0a0785;
        public static final int yike_alert_btn_quit = 0x7f0a0786;
        public static final int yike_alert_btn_quitgame = 0x7f0a0787;
        public static final int yike_alert_btn_restart = 0x7f0a0788;
        public static final int yike_alert_btn_restart_game = 0x7f0a0789;
        public static final int yike_alert_btn_to_install = 0x7f0a078a;
        public static final int yike_alert_btn_upgrade = 0x7f0a078b;
        public static final int yike_alert_game_maintaining = 0x7f0a078d;
        public static final int yike_alert_game_maintaining_one = 0x7f0a078e;
        public static final int yike_alert_idle = 0x7f0a078f;
        public static final int yike_alert_init_hardware_weak = 0x7f0a0791;
        public static final int yike_alert_init_hardware_weak_cloud = 0x7f0a0792;
        public static final int yike_alert_init_network_unavailable = 0x7f0a0793;
        public static final int yike_alert_init_network_unavailable_cloud = 0x7f0a0794;
        public static final int yike_alert_join_down_tips_mobile = 0x7f0a0795;
        public static final int yike_alert_join_down_tips_mobile_one = 0x7f0a0796;
        public static final int yike_alert_join_down_tips_mobile_one_cloud = 0x7f0a0797;
        public static final int yike_alert_join_down_tips_wifi = 0x7f0a0798;
        public static final int yike_alert_network_unstable = 0x7f0a0799;
        public static final int yike_alert_network_unstable_one = 0x7f0a079a;
        public static final int yike_alert_no_action_quit = 0x7f0a079b;
        public static final int yike_alert_no_left_time_quit = 0x7f0a079c;
        public static final int yike_alert_storage_not_enough = 0x7f0a079e;
        public static final int yike_alert_switch_wifi = 0x7f0a079f;
        public static final int yike_alert_switch_wifi_tips = 0x7f0a07a0;
        public static final int yike_alert_version_upgrade = 0x7f0a07a1;
        public static final int yike_cloud_game_status_disconnect = 0x7f0a07a2;
        public static final int yike_cloud_game_status_resume = 0x7f0a07a3;
        public static final int yike_cloud_loading_text_loadgame = 0x7f0a07a4;
        public static final int yike_dialog_btn_force_install = 0x7f0a07a5;
        public static final int yike_dialog_btn_forceupgrade = 0x7f0a07a6;
        public static final int yike_dialog_button_cancel = 0x7f0a07a7;
        public static final int yike_dialog_button_ok = 0x7f0a07a8;
        public static final int yike_dialog_download_progress_install = 0x7f0a07a9;
        public static final int yike_dialog_download_progress_open = 0x7f0a07aa;
        public static final int yike_dialog_download_tips_decompress = 0x7f0a07ab;
        public static final int yike_dialog_downloading = 0x7f0a07ac;
        public static final int yike_dialog_go_clear = 0x7f0a07ad;
        public static final int yike_dialog_res_download_restart = 0x7f0a07ae;
        public static final int yike_dialog_wait_downloading = 0x7f0a07af;
        public static final int yike_dl_state_continue = 0x7f0a07b0;
        public static final int yike_dl_state_pause = 0x7f0a07b1;
        public static final int yike_download_now = 0x7f0a07b3;
        public static final int yike_download_now_confirm = 0x7f0a07b5;
        public static final int yike_download_progress_install = 0x7f0a07b6;
        public static final int yike_download_progress_open = 0x7f0a07b7;
        public static final int yike_download_progress_text = 0x7f0a07b8;
        public static final int yike_download_progress_text_one = 0x7f0a07b9;
        public static final int yike_download_tips_decompress = 0x7f0a07bc;
        public static final int yike_download_tips_finished_one = 0x7f0a07bd;
        public static final int yike_download_tips_paused = 0x7f0a07be;
        public static final int yike_download_tips_paused_one = 0x7f0a07bf;
        public static final int yike_downloaded_alert_text = 0x7f0a07c0;
        public static final int yike_downloaded_alert_text_one = 0x7f0a07c1;
        public static final int yike_downloaded_alert_text_one_delay = 0x7f0a07c2;
        public static final int yike_full_download_dialog_bottom_text = 0x7f0a07c4;
        public static final int yike_full_download_dialog_message = 0x7f0a07c5;
        public static final int yike_full_download_left_text = 0x7f0a07c6;
        public static final int yike_full_download_left_text_port = 0x7f0a07c7;
        public static final int yike_game_status_disconnect = 0x7f0a07d0;
        public static final int yike_game_status_resume = 0x7f0a07d1;
        public static final int yike_go_clear = 0x7f0a07d2;
        public static final int yike_go_clear_tip = 0x7f0a07d3;
        public static final int yike_install_alert_local = 0x7f0a07d4;
        public static final int yike_installed_alert_continue = 0x7f0a07d5;
        public static final int yike_installed_alert_text = 0x7f0a07d6;
        public static final int yike_loading_text_loadgame = 0x7f0a07d7;
        public static final int yike_multi_change_game = 0x7f0a07d9;
        public static final int yike_multi_create_loading = 0x7f0a07da;
        public static final int yike_multi_p_name_suffix = 0x7f0a07e1;
        public static final int yike_multi_p_note_default = 0x7f0a07e2;
        public static final int yike_multi_promp_waiting_create = 0x7f0a07e3;
        public static final int yike_multi_promp_waiting_del = 0x7f0a07e4;
        public static final int yike_multi_promp_waiting_switch = 0x7f0a07e5;
        public static final int yike_multi_quit_process = 0x7f0a07e6;
        public static final int yike_multi_switching_loading = 0x7f0a07e7;
        public static final int yike_network_suggest_wifi = 0x7f0a07eb;
        public static final int yike_pre_decompress_warning = 0x7f0a07ed;
        public static final int yike_progress_text = 0x7f0a07ee;
        public static final int yike_queue_status = 0x7f0a07f0;
        public static final int yike_queue_status_keyword = 0x7f0a07f1;
        public static final int yike_reject_user_protocol_confirm = 0x7f0a07f3;
        public static final int yike_res_download_restart = 0x7f0a07f4;
        public static final int yike_stream_info_loss = 0x7f0a07f6;
        public static final int yike_stream_info_rtt = 0x7f0a07f7;
        public static final int yike_stream_info_speed = 0x7f0a07f8;
        public static final int yike_suspend_cancel_toast_text = 0x7f0a07fa;
        public static final int yike_suspend_help_toast_text = 0x7f0a07fb;
        public static final int yike_suspend_start_toast_text = 0x7f0a07fd;
        public static final int yike_swin_alert_without_permission = 0x7f0a07ff;
        public static final int yike_swin_unopen_permission = 0x7f0a0800;
        public static final int yike_total_current_size = 0x7f0a0801;
        public static final int yike_wait_downloading = 0x7f0a0805;

        public static final int dialog_wechat_pay_btn = 0x7f0a0773;
        public static final int dialog_wechat_pay_title = 0x7f0a0774;
        public static final int identifier_hiad_str_2 = 0x7f0a0775;
        public static final int identifier_hiad_str_3 = 0x7f0a0776;
        public static final int yike_alert_btn_download_imme = 0x7f0a0783;
        public static final int yike_alert_exception_quit = 0x7f0a078c;
        public static final int yike_alert_init_fail = 0x7f0a0790;
        public static final int yike_alert_start_fail = 0x7f0a079d;
        public static final int yike_download_immediately = 0x7f0a07b2;
        public static final int yike_download_now_complete = 0x7f0a07b4;
        public static final int yike_download_progress_unstart = 0x7f0a07ba;
        public static final int yike_download_progress_unstart_one = 0x7f0a07bb;
        public static final int yike_float_back = 0x7f0a07c3;
        public static final int yike_full_download_text = 0x7f0a07c8;
        public static final int yike_game_multi_instance = 0x7f0a07c9;
        public static final int yike_game_multi_instance_port = 0x7f0a07ca;
        public static final int yike_game_restart = 0x7f0a07cb;
        public static final int yike_game_restart_port = 0x7f0a07cc;
        public static final int yike_game_small_window = 0x7f0a07cd;
        public static final int yike_game_small_window_port = 0x7f0a07ce;
        public static final int yike_game_start_status_queue = 0x7f0a07cf;
        public static final int yike_multi_change_fail = 0x7f0a07d8;
        public static final int yike_multi_create_ptext = 0x7f0a07db;
        public static final int yike_multi_cur_ptext = 0x7f0a07dc;
        public static final int yike_multi_kill_ptext = 0x7f0a07dd;
        public static final int yike_multi_manage_note = 0x7f0a07de;
        public static final int yike_multi_manage_title = 0x7f0a07df;
        public static final int yike_multi_new_hint = 0x7f0a07e0;
        public static final int yike_net_state_hide = 0x7f0a07e8;
        public static final int yike_net_state_show = 0x7f0a07e9;
        public static final int yike_net_state_title = 0x7f0a07ea;
        public static final int yike_now_weak_connect = 0x7f0a07ec;
        public static final int yike_quality_select = 0x7f0a07ef;
        public static final int yike_quit_second_time = 0x7f0a07f2;
        public static final int yike_stream_info_fps = 0x7f0a07f5;
        public static final int yike_stream_info_template = 0x7f0a07f9;
        public static final int yike_suspend_start = 0x7f0a07fc;
        public static final int yike_suspend_timeout_please = 0x7f0a07fe;
        public static final int yike_user_protocol = 0x7f0a0802;
        public static final int yike_user_protocol_accept = 0x7f0a0803;
        public static final int yike_user_protocol_reject = 0x7f0a0804;

        private string() {

        }
    }

    public static final class style {
        public static final int YiKeCommonDialogStyle = 0x7f0b08a5;
        public static final int YiKeDialogActivityStyle = 0x7f0b08a6;
        public static final int YiKeEditText = 0x7f0b08a7;
        public static final int YikeBigChooseTextStyle = 0x7f0b08a8;
        public static final int YikeDialogDarkTextStyle = 0x7f0b08a9;
        public static final int YikeDialogHighTextStyle = 0x7f0b08aa;
        public static final int YikeDialogMessageStyle = 0x7f0b08ab;
        public static final int YikeFloatChooseTextHighLight = 0x7f0b08ac;
        public static final int YikeFloatChooseTextNormal = 0x7f0b08ad;
        public static final int YikeFloatChooseTextStyle = 0x7f0b08ae;
        public static final int YikeFloatIconText = 0x7f0b08af;
        public static final int YikeFloatIconText2 = 0x7f0b08b0;
        public static final int YikeFloatItemTitle = 0x7f0b08b1;
        public static final int YikeMicroNotAnimation = 0x7f0b08b2;
        public static final int YikeMultiItemText = 0x7f0b08b3;
        public static final int YikePermissionActivity = 0x7f0b08b4;
        public static final int YikeStyleProgressbar = 0x7f0b08b5;
        public static final int YikeTheme = 0x7f0b08b6;
        public static final int YikeTheme_NotAnim = 0x7f0b08b7;

        private style() {

        }
    }

    public static final class styleable {
        public static final int[] YikeCircleProgress = {0x7f020865, 0x7f020866, 0x7f020867, 0x7f020868, 0x7f020869, 0x7f02086a, 0x7f02086b, 0x7f02086c};
        public static final int YikeCircleProgress_yike_circle_finished_color = 0x00000000;
        public static final int YikeCircleProgress_yike_circle_max = 0x00000001;
        public static final int YikeCircleProgress_yike_circle_prefix_text = 0x00000002;
        public static final int YikeCircleProgress_yike_circle_progress = 0x00000003;
        public static final int YikeCircleProgress_yike_circle_suffix_text = 0x00000004;
        public static final int YikeCircleProgress_yike_circle_text_color = 0x00000005;
        public static final int YikeCircleProgress_yike_circle_text_size = 0x00000006;
        public static final int YikeCircleProgress_yike_circle_unfinished_color = 0x00000007;
        public static final int[] YikeRoundImageView = {0x7f02086e, 0x7f02086f, 0x7f020872, 0x7f020873, 0x7f020874};
        public static final int YikeRoundImageView_yike_left_bottom_radius = 0x00000000;
        public static final int YikeRoundImageView_yike_left_top_radius = 0x00000001;
        public static final int YikeRoundImageView_yike_radius = 0x00000002;
        public static final int YikeRoundImageView_yike_right_bottom_radius = 0x00000003;
        public static final int YikeRoundImageView_yike_right_top_radius = 0x00000004;
        public static final int[] YikeWaterPoloView = {0x7f020864, 0x7f02086d, 0x7f020870, 0x7f020871, 0x7f020875, 0x7f020876, 0x7f020877};
        public static final int YikeWaterPoloView_yike_circleBackgroundColor = 0x00000000;
        public static final int YikeWaterPoloView_yike_isAutoMove = 0x00000001;
        public static final int YikeWaterPoloView_yike_progressTextColor = 0x00000002;
        public static final int YikeWaterPoloView_yike_progressTextSize = 0x00000003;
        public static final int YikeWaterPoloView_yike_showCircle = 0x00000004;
        public static final int YikeWaterPoloView_yike_showProgress = 0x00000005;
        public static final int YikeWaterPoloView_yike_waterColor = 0x00000006;

        private styleable() {

        }
    }

    public static final class xml {
        public static final int yike_file_paths = 0x7f0e074b;
        public static final int yike_network_security_config = 0x7f0e074c;

        private xml() {

        }
    }
}
