package com.netease.gl.glidentify;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int an_gl_identify_dialog_enter_down = 2131492932;

    public static final int an_gl_identify_dialog_exit_up = 2131492933;

    public static final int rotate_upload_process = 2131492934;
  }

  public static final class attr {
    private attr() {}

    public static final int bar_color = 2130837965;

    public static final int cameraAudio = 2130838011;

    public static final int cameraAudioBitRate = 2130838012;

    public static final int cameraAutoFocusResetDelay = 2130838013;

    public static final int cameraExperimental = 2130838014;

    public static final int cameraFacing = 2130838015;

    public static final int cameraFlash = 2130838016;

    public static final int cameraGestureLongTap = 2130838017;

    public static final int cameraGesturePinch = 2130838018;

    public static final int cameraGestureScrollHorizontal = 2130838019;

    public static final int cameraGestureScrollVertical = 2130838020;

    public static final int cameraGestureTap = 2130838021;

    public static final int cameraGrid = 2130838022;

    public static final int cameraGridColor = 2130838023;

    public static final int cameraHdr = 2130838024;

    public static final int cameraMode = 2130838025;

    public static final int cameraPictureSizeAspectRatio = 2130838026;

    public static final int cameraPictureSizeBiggest = 2130838027;

    public static final int cameraPictureSizeMaxArea = 2130838028;

    public static final int cameraPictureSizeMaxHeight = 2130838029;

    public static final int cameraPictureSizeMaxWidth = 2130838030;

    public static final int cameraPictureSizeMinArea = 2130838031;

    public static final int cameraPictureSizeMinHeight = 2130838032;

    public static final int cameraPictureSizeMinWidth = 2130838033;

    public static final int cameraPictureSizeSmallest = 2130838034;

    public static final int cameraPlaySounds = 2130838035;

    public static final int cameraSnapshotMaxHeight = 2130838036;

    public static final int cameraSnapshotMaxWidth = 2130838037;

    public static final int cameraVideoBitRate = 2130838038;

    public static final int cameraVideoCodec = 2130838039;

    public static final int cameraVideoMaxDuration = 2130838040;

    public static final int cameraVideoMaxSize = 2130838041;

    public static final int cameraVideoSizeAspectRatio = 2130838042;

    public static final int cameraVideoSizeBiggest = 2130838043;

    public static final int cameraVideoSizeMaxArea = 2130838044;

    public static final int cameraVideoSizeMaxHeight = 2130838045;

    public static final int cameraVideoSizeMaxWidth = 2130838046;

    public static final int cameraVideoSizeMinArea = 2130838047;

    public static final int cameraVideoSizeMinHeight = 2130838048;

    public static final int cameraVideoSizeMinWidth = 2130838049;

    public static final int cameraVideoSizeSmallest = 2130838050;

    public static final int cameraWhiteBalance = 2130838051;

    public static final int gl_id_civ_border_color = 2130838052;

    public static final int gl_id_civ_border_overlay = 2130838053;

    public static final int gl_id_civ_border_width = 2130838054;

    public static final int gl_id_civ_circle_background_color = 2130838055;

    public static final int maxHeight = 2130837850;
  }

  public static final class color {
    private color() {}

    public static final int ce_gl_identify_sms_code = 2130969061;

    public static final int gl_identify_666666 = 2130969062;

    public static final int gl_identify_activity_live_stream_bg = 2130969063;

    public static final int gl_identify_bgColorPrimaryDialog = 2130969064;

    public static final int gl_identify_bgColorSecondaryDialog = 2130969065;

    public static final int gl_identify_colorPrimary = 2130969066;

    public static final int gl_identify_colorPrimaryDark = 2130969067;

    public static final int gl_identify_dialogTextColorEmphasize = 2130969068;

    public static final int gl_identify_dividerColor = 2130969069;

    public static final int gl_identify_textColorEmphasize = 2130969070;

    public static final int gl_identify_textColorPrimary = 2130969071;

    public static final int gl_identify_textColorPrimary_opacity_90 = 2130969072;

    public static final int gl_identify_textColorSecondary = 2130969073;

    public static final int gl_identify_themeColorPrimary = 2130969074;

    public static final int gl_identify_translucence_black = 2130969075;

    public static final int gl_identify_transparent = 2130969076;

    public static final int short_video_face_detect_text_color = 2130969077;

    public static final int white = 2130968953;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_gl_identify_loading = 2131101009;

    public static final int sh_gl_identify_common_btn = 2131101010;

    public static final int sh_gl_identify_common_dialog = 2131101011;

    public static final int sh_gl_identify_cursor = 2131101012;

    public static final int sh_gl_identify_face_detect_restart_btn = 2131101013;

    public static final int sh_gl_identify_face_detect_restart_logo = 2131101014;

    public static final int sh_gl_identify_focus_marker_fill = 2131101015;

    public static final int sh_gl_identify_focus_marker_outline = 2131101016;

    public static final int sh_gl_identify_loading = 2131101017;

    public static final int sh_gl_identify_scrollbar_style = 2131101018;

    public static final int sh_gl_identify_toast_tx = 2131101019;

    public static final int sh_gl_identify_white_btn = 2131101020;

    public static final int ic_back_deep = 2131101021;

    public static final int ic_back_white = 2131101022;

    public static final int ic_gl_identify_back = 2131101023;

    public static final int ic_gl_identify_back_white = 2131101024;

    public static final int ic_gl_identify_close = 2131101025;

    public static final int ic_gl_identify_dialog_alert = 2131101026;

    public static final int ic_gl_identify_et_clear = 2131101027;

    public static final int ic_gl_identify_guide_dialog_close = 2131101028;

    public static final int ic_gl_identify_loading = 2131101029;

    public static final int ic_gl_identify_netease_logo = 2131101030;

    public static final int ic_gl_identify_not_recognize = 2131101031;

    public static final int ic_gl_identify_person = 2131101032;

    public static final int ic_gl_identify_record_tips = 2131101033;

    public static final int ic_gl_identify_verify_fail = 2131101034;

    public static final int ic_gl_identify_verify_success = 2131101035;

    public static final int ic_upload_loading = 2131101036;

    public static final int img_gl_identify_verify_adult = 2131101037;

    public static final int img_gl_identify_verify_child = 2131101038;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_gl_identify_face = 2131296729;

    public static final int activity_gl_identify_fill_user_profile = 2131296730;

    public static final int activity_gl_identify_loop_upload = 2131296731;

    public static final int activity_gl_identify_parent_sms_verify = 2131296732;

    public static final int activity_gl_identify_sdk_entry = 2131296733;

    public static final int activity_gl_identify_verify_account_retry = 2131296734;

    public static final int activity_gl_identify_verify_account_success = 2131296735;

    public static final int activity_gl_identify_web = 2131296736;

    public static final int cameraview_gl_identify_view = 2131296737;

    public static final int cameraview_layout_gl_identify_focus_marker = 2131296738;

    public static final int dialog_landscape_gl_identify_guide_dialog = 2131296739;

    public static final int dialog_portrait_gl_identify_guide_dialog = 2131296740;

    public static final int gl_identify_dialog_common = 2131296741;

    public static final int layout_gl_identify_face_detect_restart = 2131296742;

    public static final int loading_gl_identify_layout = 2131296743;

    public static final int statusbar_gl_identify_layout = 2131296744;

    public static final int toast_gl_identify_global_layout = 2131296745;
  }

  public static final class string {
    private string() {}

    public static final int cancel = 2131361793;

    public static final int confirm = 2131361794;

    public static final int go_back_input_id = 2131363056;

    public static final int go_to_customer_service = 2131363057;

    public static final int go_to_verify_appeal = 2131363058;

    public static final int init_fail = 2131363059;

    public static final int libbase_camera_audio_permission_utils_go_to_set_up = 2131363060;

    public static final int libbase_camera_audio_permission_utils_not_set_up_temporarily = 2131363061;

    public static final int libbase_camera_audio_permission_utils_please_open_n_permission_of_netease_god_to_use_microphone_in_settings = 2131363062;

    public static final int libbase_camera_audio_permission_utils_unable_to_use_voice = 2131363063;

    public static final int libpermission_permission_utils_please_authorize_storage_permissions = 2131363064;

    public static final int list_load_footer_no_more = 2131363065;

    public static final int list_load_loading_text = 2131363066;

    public static final int main_normal_web_activity_album = 2131363067;

    public static final int main_normal_web_activity_camera = 2131363068;

    public static final int main_normal_web_activity_cancel = 2131363069;

    public static final int main_normal_web_activity_cannot_take_pictures__you_do_not_grant_permission_to_take_pictures_ = 2131363070;

    public static final int main_normal_web_activity_please_choose_way_to_upload_pictures_ = 2131363071;

    public static final int main_normal_web_activity_save_failed = 2131363072;

    public static final int main_normal_web_activity_save_successfully = 2131363073;

    public static final int main_normal_web_activity_save_to_cell_phone = 2131363074;

    public static final int main_normal_web_activity_to_set_up = 2131363075;

    public static final int main_normal_web_activity_web_links = 2131363076;

    public static final int net_error = 2131363077;

    public static final int ok = 2131362717;

    public static final int permission_apply = 2131363078;

    public static final int permission_apply_goto_app_settings = 2131363079;

    public static final int permission_audio_need = 2131363080;

    public static final int permission_audio_need_for_record = 2131363081;

    public static final int permission_camera_need = 2131363082;

    public static final int permission_camera_need_for_take_avator = 2131363083;

    public static final int permission_read_need = 2131363084;

    public static final int permission_to_setting = 2131363085;

    public static final int permission_write_need = 2131363086;

    public static final int remain_count_tip = 2131363087;

    public static final int request_failed = 2131363088;

    public static final int server_busy = 2131363089;

    public static final int serviceshortvideo_activity_loop_upload_give_up_uploading = 2131363090;

    public static final int serviceshortvideo_activity_loop_upload_recognition_is_complete__please_wait_for_upload_to_complete = 2131363091;

    public static final int serviceshortvideo_activity_loop_upload_uploading = 2131363092;

    public static final int serviceshortvideo_face_detect_activity__0_seconds_ = 2131363093;

    public static final int serviceshortvideo_face_detect_activity_close = 2131363094;

    public static final int serviceshortvideo_face_detect_activity_failed_to_open_camera = 2131363095;

    public static final int serviceshortvideo_face_detect_activity_failed_to_open_recording = 2131363096;

    public static final int serviceshortvideo_face_detect_activity_failed_to_start_preview = 2131363097;

    public static final int serviceshortvideo_face_detect_activity_in_screen_ = 2131363098;

    public static final int serviceshortvideo_face_detect_activity_please_aim_at_face__i_will_record_screen_to_recognize_face = 2131363099;

    public static final int serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_ = 2131363100;

    public static final int serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light = 2131363101;

    public static final int serviceshortvideo_face_detect_activity_please_close = 2131363102;

    public static final int serviceshortvideo_face_detect_activity_please_open_storage_permissions = 2131363103;

    public static final int serviceshortvideo_face_detect_activity_restart_hint = 2131363104;

    public static final int serviceshortvideo_face_detect_activity_restart_once = 2131363105;

    public static final int serviceshortvideo_face_detect_activity_tips_1 = 2131363106;

    public static final int serviceshortvideo_face_detect_activity_tips_10 = 2131363107;

    public static final int serviceshortvideo_face_detect_activity_tips_10_mouse = 2131363108;

    public static final int serviceshortvideo_face_detect_activity_tips_2 = 2131363109;

    public static final int serviceshortvideo_face_detect_activity_tips_3 = 2131363110;

    public static final int serviceshortvideo_face_detect_activity_tips_30 = 2131363111;

    public static final int serviceshortvideo_face_detect_activity_tips_4 = 2131363112;

    public static final int serviceshortvideo_face_detect_activity_tips_5 = 2131363113;

    public static final int serviceshortvideo_face_detect_activity_tips_6 = 2131363114;

    public static final int serviceshortvideo_face_detect_activity_tips_60 = 2131363115;

    public static final int serviceshortvideo_face_detect_activity_tips_70 = 2131363116;

    public static final int serviceshortvideo_face_detect_activity_tips_80 = 2131363117;

    public static final int serviceshortvideo_face_detect_light_soon = 2131363118;

    public static final int serviceshortvideo_face_detect_view_model_blink = 2131363119;

    public static final int serviceshortvideo_face_detect_view_model_nod = 2131363120;

    public static final int serviceshortvideo_face_detect_view_model_please = 2131363121;

    public static final int serviceshortvideo_face_detect_view_model_shaking_head = 2131363122;

    public static final int serviceshortvideo_loop_upload_activity_continue_uploading = 2131363123;

    public static final int serviceshortvideo_loop_upload_activity_determine = 2131363124;

    public static final int serviceshortvideo_loop_upload_activity_face_recognition______________ = 2131363125;

    public static final int serviceshortvideo_loop_upload_activity_file_does_not_exist = 2131363126;

    public static final int serviceshortvideo_loop_upload_activity_give_up_uploading = 2131363127;

    public static final int serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required = 2131363128;

    public static final int serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_ = 2131363129;

    public static final int serviceshortvideo_loop_upload_activity_recognition_failure = 2131363130;

    public static final int serviceshortvideo_loop_upload_activity_upload_completed = 2131363131;

    public static final int serviceshortvideo_loop_upload_activity_upload_failure = 2131363132;

    public static final int serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_ = 2131363133;

    public static final int uploading_progress = 2131363134;

    public static final int video_take_fail = 2131363135;
  }

  public static final class style {
    private style() {}

    public static final int gl_identify_GIAppTheme = 2131428037;

    public static final int gl_identify_GIAppTheme_trans = 2131428038;

    public static final int gl_identify_bottomDialogStyle = 2131428039;

    public static final int gl_identify_easy_dialog_style = 2131428040;

    public static final int gl_identify_loadingDialog = 2131428041;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] CameraView = new int[] {
      2130838011, 2130838012, 2130838013, 2130838014, 2130838015,
      2130838016, 2130838017, 2130838018, 2130838019, 2130838020,
      2130838021, 2130838022, 2130838023, 2130838024, 2130838025,
      2130838026, 2130838027, 2130838028, 2130838029, 2130838030,
      2130838031, 2130838032, 2130838033, 2130838034, 2130838035,
      2130838036, 2130838037, 2130838038, 2130838039, 2130838040,
      2130838041, 2130838042, 2130838043, 2130838044, 2130838045,
      2130838046, 2130838047, 2130838048, 2130838049, 2130838050,
      2130838051
    };

    public static final int CameraView_cameraAudio = 0;

    public static final int CameraView_cameraAudioBitRate = 1;

    public static final int CameraView_cameraAutoFocusResetDelay = 2;

    public static final int CameraView_cameraExperimental = 3;

    public static final int CameraView_cameraFacing = 4;

    public static final int CameraView_cameraFlash = 5;

    public static final int CameraView_cameraGestureLongTap = 6;

    public static final int CameraView_cameraGesturePinch = 7;

    public static final int CameraView_cameraGestureScrollHorizontal = 8;

    public static final int CameraView_cameraGestureScrollVertical = 9;

    public static final int CameraView_cameraGestureTap = 10;

    public static final int CameraView_cameraGrid = 11;

    public static final int CameraView_cameraGridColor = 12;

    public static final int CameraView_cameraHdr = 13;

    public static final int CameraView_cameraMode = 14;

    public static final int CameraView_cameraPictureSizeAspectRatio = 15;

    public static final int CameraView_cameraPictureSizeBiggest = 16;

    public static final int CameraView_cameraPictureSizeMaxArea = 17;

    public static final int CameraView_cameraPictureSizeMaxHeight = 18;

    public static final int CameraView_cameraPictureSizeMaxWidth = 19;

    public static final int CameraView_cameraPictureSizeMinArea = 20;

    public static final int CameraView_cameraPictureSizeMinHeight = 21;

    public static final int CameraView_cameraPictureSizeMinWidth = 22;

    public static final int CameraView_cameraPictureSizeSmallest = 23;

    public static final int CameraView_cameraPlaySounds = 24;

    public static final int CameraView_cameraSnapshotMaxHeight = 25;

    public static final int CameraView_cameraSnapshotMaxWidth = 26;

    public static final int CameraView_cameraVideoBitRate = 27;

    public static final int CameraView_cameraVideoCodec = 28;

    public static final int CameraView_cameraVideoMaxDuration = 29;

    public static final int CameraView_cameraVideoMaxSize = 30;

    public static final int CameraView_cameraVideoSizeAspectRatio = 31;

    public static final int CameraView_cameraVideoSizeBiggest = 32;

    public static final int CameraView_cameraVideoSizeMaxArea = 33;

    public static final int CameraView_cameraVideoSizeMaxHeight = 34;

    public static final int CameraView_cameraVideoSizeMaxWidth = 35;

    public static final int CameraView_cameraVideoSizeMinArea = 36;

    public static final int CameraView_cameraVideoSizeMinHeight = 37;

    public static final int CameraView_cameraVideoSizeMinWidth = 38;

    public static final int CameraView_cameraVideoSizeSmallest = 39;

    public static final int CameraView_cameraWhiteBalance = 40;

    public static final int[] GlIdentifyMaxHeightFrameLayout = new int[] {
      2130837850
    };

    public static final int GlIdentifyMaxHeightFrameLayout_maxHeight = 0;

    public static final int[] GlIdentifyStatusBarView = new int[] {
      2130837965
    };

    public static final int GlIdentifyStatusBarView_bar_color = 0;

    public static final int[] gl_id_CircleImageView = new int[] {
      2130838052, 2130838053, 2130838054, 2130838055
    };

    public static final int gl_id_CircleImageView_gl_id_civ_border_color = 0;

    public static final int gl_id_CircleImageView_gl_id_civ_border_overlay = 1;

    public static final int gl_id_CircleImageView_gl_id_civ_border_width = 2;

    public static final int gl_id_CircleImageView_gl_id_civ_circle_background_color = 3;
  }

  public static final class xml {
    private xml() {}

    public static final int gl_identify_file_paths = 2131623940;
  }

  public static final class id {
    private id() {}

    public static final int auto = 2131166536;

    public static final int back = 2131166537;

    public static final int camera = 2131166538;

    public static final int capture = 2131166539;

    public static final int cloudy = 2131166540;

    public static final int daylight = 2131166541;

    public static final int deviceDefault = 2131166542;

    public static final int divider = 2131166161;

    public static final int draw3x3 = 2131166543;

    public static final int draw4x4 = 2131166544;

    public static final int drawPhi = 2131166545;

    public static final int et_id = 2131166607;

    public static final int et_name = 2131166608;

    public static final int et_phone = 2131166609;

    public static final int et_sms_code = 2131166610;

    public static final int exposureCorrection = 2131166546;

    public static final int fill = 2131165214;

    public static final int fl_coverage = 2131166548;

    public static final int fluorescent = 2131166549;

    public static final int focus = 2131166550;

    public static final int focusMarkerContainer = 2131166551;

    public static final int focusWithMarker = 2131166552;

    public static final int front = 2131166553;

    public static final int gl_surface_view = 2131166554;

    public static final int h263 = 2131166555;

    public static final int h264 = 2131166556;

    public static final int incandescent = 2131166557;

    public static final int ipv_person = 2131166558;

    public static final int iv_back = 2131166559;

    public static final int iv_close = 2131166561;

    public static final int iv_id_clear = 2131166611;

    public static final int iv_loading = 2131165934;

    public static final int iv_name_clear = 2131166612;

    public static final int iv_phone_clear = 2131166613;

    public static final int iv_preview = 2131166562;

    public static final int iv_record_tips = 2131166614;

    public static final int iv_sms_code_clear = 2131166615;

    public static final int iv_status = 2131166564;

    public static final int layout_action = 2131166565;

    public static final int layout_left = 2131166566;

    public static final int layout_main = 2131166567;

    public static final int layout_preview = 2131166568;

    public static final int layout_right = 2131166569;

    public static final int ll_content = 2131166570;

    public static final int ll_error = 2131166616;

    public static final int ll_loading = 2131166571;

    public static final int none = 2131165229;

    public static final int off = 2131165858;

    public static final int on = 2131165859;

    public static final int pb_loading = 2131166572;

    public static final int picture = 2131166573;

    public static final int rl_not_recognize = 2131166574;

    public static final int rl_status = 2131166575;

    public static final int rl_title = 2131166617;

    public static final int scroll_container = 2131166576;

    public static final int status_bar = 2131166577;

    public static final int status_bar_view = 2131166578;

    public static final int torch = 2131166580;

    public static final int tvToastContent = 2131166581;

    public static final int tv_cancel = 2131166583;

    public static final int tv_code = 2131166618;

    public static final int tv_confirm = 2131166584;

    public static final int tv_content = 2131166585;

    public static final int tv_desc_light = 2131166586;

    public static final int tv_error = 2131166619;

    public static final int tv_first = 2131166620;

    public static final int tv_give_up = 2131166587;

    public static final int tv_hint = 2131166458;

    public static final int tv_hint_light = 2131166588;

    public static final int tv_id = 2131166621;

    public static final int tv_id_not_match = 2131166622;

    public static final int tv_left = 2131166591;

    public static final int tv_message = 2131166036;

    public static final int tv_name = 2131166592;

    public static final int tv_next = 2131166623;

    public static final int tv_record_tips = 2131166624;

    public static final int tv_remain_count_tip = 2131166625;

    public static final int tv_right = 2131166596;

    public static final int tv_second = 2131166626;

    public static final int tv_status = 2131166052;

    public static final int tv_tips = 2131166627;

    public static final int tv_title = 2131166512;

    public static final int v_divider = 2131166525;

    public static final int v_init_cover = 2131166598;

    public static final int v_measure_screenHeight = 2131166599;

    public static final int video = 2131166600;

    public static final int view_bg = 2131166601;

    public static final int view_coverage_clear = 2131166602;

    public static final int view_coverage_mask = 2131166603;

    public static final int view_stub_restart = 2131166604;

    public static final int web = 2131166605;

    public static final int zoom = 2131166606;
  }
}
