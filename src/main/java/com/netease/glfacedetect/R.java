package com.netease.glfacedetect;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int gl_facedetect_file_paths = 0x7f0e0003;
    }

    public static final class styleable {
        private styleable() {}

        public static final int GlFaceDetectMaxHeightFrameLayout_maxHeight = 0x00000000;
        public static final int[] GlFaceDetectMaxHeightFrameLayout = { 0x7f02015a };
        public static final int GlFaceDetectStatusBarView_bar_color = 0x00000000;
        public static final int[] GlFaceDetectStatusBarView = { 0x7f0201cd };
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraAudio = 0x00000000;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraAudioBitRate = 0x00000001;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraAutoFocusResetDelay = 0x00000002;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraExperimental = 0x00000003;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraFacing = 0x00000004;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraFlash = 0x00000005;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraGestureLongTap = 0x00000006;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraGesturePinch = 0x00000007;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraGestureScrollHorizontal = 0x00000008;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraGestureScrollVertical = 0x00000009;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraGestureTap = 0x0000000a;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraGrid = 0x0000000b;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraGridColor = 0x0000000c;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraHdr = 0x0000000d;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraMode = 0x0000000e;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeAspectRatio = 0x0000000f;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeBiggest = 0x00000010;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMaxArea = 0x00000011;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMaxHeight = 0x00000012;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMaxWidth = 0x00000013;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMinArea = 0x00000014;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMinHeight = 0x00000015;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMinWidth = 0x00000016;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeSmallest = 0x00000017;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraPlaySounds = 0x00000018;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraSnapshotMaxHeight = 0x00000019;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraSnapshotMaxWidth = 0x0000001a;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoBitRate = 0x0000001b;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoCodec = 0x0000001c;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoMaxDuration = 0x0000001d;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoMaxSize = 0x0000001e;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeAspectRatio = 0x0000001f;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeBiggest = 0x00000020;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMaxArea = 0x00000021;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMaxHeight = 0x00000022;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMaxWidth = 0x00000023;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMinArea = 0x00000024;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMinHeight = 0x00000025;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMinWidth = 0x00000026;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeSmallest = 0x00000027;
        public static final int gl_facedetect_CameraView_gl_facedetect_cameraWhiteBalance = 0x00000028;
        public static final int[] gl_facedetect_CameraView = {
            0x7f0201ce, 0x7f0201cf, 0x7f0201d0, 0x7f0201d1,
            0x7f0201d2, 0x7f0201d3, 0x7f0201d4, 0x7f0201d5,
            0x7f0201d6, 0x7f0201d7, 0x7f0201d8, 0x7f0201d9,
            0x7f0201da, 0x7f0201db, 0x7f0201dc, 0x7f0201dd,
            0x7f0201de, 0x7f0201df, 0x7f0201e0, 0x7f0201e1,
            0x7f0201e2, 0x7f0201e3, 0x7f0201e4, 0x7f0201e5,
            0x7f0201e6, 0x7f0201e7, 0x7f0201e8, 0x7f0201e9,
            0x7f0201ea, 0x7f0201eb, 0x7f0201ec, 0x7f0201ed,
            0x7f0201ee, 0x7f0201ef, 0x7f0201f0, 0x7f0201f1,
            0x7f0201f2, 0x7f0201f3, 0x7f0201f4, 0x7f0201f5,
            0x7f0201f6
        };
        public static final int gl_facedetect_CircleImageView_gl_facedetect_civ_border_color = 0x00000000;
        public static final int gl_facedetect_CircleImageView_gl_facedetect_civ_border_overlay = 0x00000001;
        public static final int gl_facedetect_CircleImageView_gl_facedetect_civ_border_width = 0x00000002;
        public static final int gl_facedetect_CircleImageView_gl_facedetect_civ_circle_background_color = 0x00000003;
        public static final int[] gl_facedetect_CircleImageView = {
            0x7f0201f7, 0x7f0201f8, 0x7f0201f9, 0x7f0201fa
        };
    }

    public static final class style {
        private style() {}

        public static final int GlFaceDetectPingFangSCMedium = 0x7f0b02be;
        public static final int GlFaceDetectPingFangSCRegular = 0x7f0b02bf;
        public static final int gl_facedetect_GIAppTheme = 0x7f0b02c0;
        public static final int gl_facedetect_GIAppTheme_trans = 0x7f0b02c1;
        public static final int gl_facedetect_bottomDialogStyle = 0x7f0b02c2;
        public static final int gl_facedetect_easy_dialog_style = 0x7f0b02c3;
        public static final int gl_facedetect_loadingDialog = 0x7f0b02c4;
    }

    public static final class string {
        private string() {}

        public static final int gl_facedetect_cancel = 0x7f0a04a3;
        public static final int gl_facedetect_init_fail = 0x7f0a04a4;
        public static final int gl_facedetect_libbase_camera_audio_permission_utils_go_to_set_up = 0x7f0a04a5;
        public static final int gl_facedetect_libbase_camera_audio_permission_utils_not_set_up_temporarily = 0x7f0a04a6;
        public static final int gl_facedetect_libbase_camera_audio_permission_utils_please_open_n_permission_of_netease_god_to_use_microphone_in_settings = 0x7f0a04a7;
        public static final int gl_facedetect_libbase_camera_audio_permission_utils_unable_to_use_voice = 0x7f0a04a8;
        public static final int gl_facedetect_libpermission_permission_utils_please_authorize_storage_permissions = 0x7f0a04a9;
        public static final int gl_facedetect_list_load_footer_no_more = 0x7f0a04aa;
        public static final int gl_facedetect_list_load_loading_text = 0x7f0a04ab;
        public static final int gl_facedetect_main_normal_web_activity_album = 0x7f0a04ac;
        public static final int gl_facedetect_main_normal_web_activity_camera = 0x7f0a04ad;
        public static final int gl_facedetect_main_normal_web_activity_cancel = 0x7f0a04ae;
        public static final int gl_facedetect_main_normal_web_activity_cannot_take_pictures__you_do_not_grant_permission_to_take_pictures_ = 0x7f0a04af;
        public static final int gl_facedetect_main_normal_web_activity_please_choose_way_to_upload_pictures_ = 0x7f0a04b0;
        public static final int gl_facedetect_main_normal_web_activity_save_failed = 0x7f0a04b1;
        public static final int gl_facedetect_main_normal_web_activity_save_successfully = 0x7f0a04b2;
        public static final int gl_facedetect_main_normal_web_activity_save_to_cell_phone = 0x7f0a04b3;
        public static final int gl_facedetect_main_normal_web_activity_to_set_up = 0x7f0a04b4;
        public static final int gl_facedetect_main_normal_web_activity_web_links = 0x7f0a04b5;
        public static final int gl_facedetect_ok = 0x7f0a04b6;
        public static final int gl_facedetect_permission_apply = 0x7f0a04b7;
        public static final int gl_facedetect_permission_apply_goto_app_settings = 0x7f0a04b8;
        public static final int gl_facedetect_permission_audio_need = 0x7f0a04b9;
        public static final int gl_facedetect_permission_audio_need_for_record = 0x7f0a04ba;
        public static final int gl_facedetect_permission_camera_need = 0x7f0a04bb;
        public static final int gl_facedetect_permission_camera_need_for_take_avator = 0x7f0a04bc;
        public static final int gl_facedetect_permission_read_need = 0x7f0a04bd;
        public static final int gl_facedetect_permission_to_setting = 0x7f0a04be;
        public static final int gl_facedetect_permission_write_need = 0x7f0a04bf;
        public static final int gl_facedetect_request_failed = 0x7f0a04c0;
        public static final int gl_facedetect_server_busy = 0x7f0a04c1;
        public static final int gl_facedetect_serviceshortvideo_activity_loop_upload_give_up_uploading = 0x7f0a04c2;
        public static final int gl_facedetect_serviceshortvideo_activity_loop_upload_recognition_is_complete__please_wait_for_upload_to_complete = 0x7f0a04c3;
        public static final int gl_facedetect_serviceshortvideo_activity_loop_upload_uploading = 0x7f0a04c4;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity__0_seconds_ = 0x7f0a04c5;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_close = 0x7f0a04c6;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_open_camera = 0x7f0a04c7;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_open_recording = 0x7f0a04c8;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_start_preview = 0x7f0a04c9;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_in_screen_ = 0x7f0a04ca;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_face__i_will_record_screen_to_recognize_face = 0x7f0a04cb;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_ = 0x7f0a04cc;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light = 0x7f0a04cd;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_please_close = 0x7f0a04ce;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_please_open_storage_permissions = 0x7f0a04cf;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_restart_hint = 0x7f0a04d0;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_restart_once = 0x7f0a04d1;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_1 = 0x7f0a04d2;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_10 = 0x7f0a04d3;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_10_mouse = 0x7f0a04d4;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_2 = 0x7f0a04d5;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_3 = 0x7f0a04d6;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_30 = 0x7f0a04d7;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_4 = 0x7f0a04d8;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_5 = 0x7f0a04d9;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_6 = 0x7f0a04da;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_60 = 0x7f0a04db;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_70 = 0x7f0a04dc;
        public static final int gl_facedetect_serviceshortvideo_face_detect_activity_tips_80 = 0x7f0a04dd;
        public static final int gl_facedetect_serviceshortvideo_face_detect_light_soon = 0x7f0a04de;
        public static final int gl_facedetect_serviceshortvideo_face_detect_view_model_blink = 0x7f0a04df;
        public static final int gl_facedetect_serviceshortvideo_face_detect_view_model_nod = 0x7f0a04e0;
        public static final int gl_facedetect_serviceshortvideo_face_detect_view_model_please = 0x7f0a04e1;
        public static final int gl_facedetect_serviceshortvideo_face_detect_view_model_shaking_head = 0x7f0a04e2;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_continue_uploading = 0x7f0a04e3;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_determine = 0x7f0a04e4;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________ = 0x7f0a04e5;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist = 0x7f0a04e6;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_give_up_uploading = 0x7f0a04e7;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required = 0x7f0a04e8;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_ = 0x7f0a04e9;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_recognition_failure = 0x7f0a04ea;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_upload_completed = 0x7f0a04eb;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure = 0x7f0a04ec;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_ = 0x7f0a04ed;
        public static final int gl_facedetect_uploading_progress = 0x7f0a04ee;
        public static final int gl_facedetect_video_take_fail = 0x7f0a04ef;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_gl_facedetect_face = 0x7f0901cb;
        public static final int activity_gl_facedetect_loop_upload = 0x7f0901cc;
        public static final int activity_gl_facedetect_real_name = 0x7f0901cd;
        public static final int activity_gl_facedetect_result = 0x7f0901ce;
        public static final int activity_gl_facedetect_web = 0x7f0901cf;
        public static final int cameraview_gl_facedetect_view = 0x7f0901d0;
        public static final int cameraview_layout_gl_facedetect_focus_marker = 0x7f0901d1;
        public static final int dialog_landscape_gl_facedetect_guide_dialog = 0x7f0901d2;
        public static final int dialog_portrait_gl_facedetect_guide_dialog = 0x7f0901d3;
        public static final int gl_facedetect_dialog_common = 0x7f0901d4;
        public static final int layout_gl_facedetect_face_detect_restart = 0x7f0901d5;
        public static final int loading_gl_facedetect_layout = 0x7f0901d6;
        public static final int statusbar_gl_facedetect_layout = 0x7f0901d7;
        public static final int toast_gl_facedetect_global_layout = 0x7f0901d8;
    }

    public static final class id {
        private id() {}

        public static final int back = 0x7f070549;
        public static final int camera = 0x7f07054a;
        public static final int none = 0x7f07002d;
        public static final int off = 0x7f0702a2;
        public static final int on = 0x7f0702a3;
        public static final int auto = 0x7f070548;
        public static final int capture = 0x7f07054b;
        public static final int cloudy = 0x7f07054c;
        public static final int daylight = 0x7f07054d;
        public static final int deviceDefault = 0x7f07054e;
        public static final int draw3x3 = 0x7f07054f;
        public static final int draw4x4 = 0x7f070550;
        public static final int drawPhi = 0x7f070551;
        public static final int exposureCorrection = 0x7f070552;
        public static final int fluorescent = 0x7f070555;
        public static final int focus = 0x7f070556;
        public static final int focusWithMarker = 0x7f070558;
        public static final int front = 0x7f070559;
        public static final int h263 = 0x7f07055b;
        public static final int h264 = 0x7f07055c;
        public static final int incandescent = 0x7f07055d;
        public static final int layout_preview = 0x7f070568;
        public static final int picture = 0x7f07056d;
        public static final int video = 0x7f070588;
        public static final int zoom = 0x7f07058e;
        public static final int divider = 0x7f0703d1;
        public static final int fill = 0x7f07001e;
        public static final int iv_loading = 0x7f0702ee;
        public static final int tv_hint = 0x7f0704fa;
        public static final int tv_agreement = 0x7f0704d7;
        public static final int tv_message = 0x7f070354;
        public static final int tv_status = 0x7f070364;
        public static final int fl_back = 0x7f070553;
        public static final int fl_coverage = 0x7f070554;
        public static final int focusMarkerContainer = 0x7f070557;
        public static final int gl_surface_view = 0x7f07055a;
        public static final int ipv_person = 0x7f07055e;
        public static final int iv_back = 0x7f07055f;
        public static final int iv_check = 0x7f070560;
        public static final int iv_close = 0x7f070561;
        public static final int iv_preview = 0x7f070562;
        public static final int iv_result_type = 0x7f070563;
        public static final int iv_status = 0x7f070564;
        public static final int layout_action = 0x7f070565;
        public static final int layout_left = 0x7f070566;
        public static final int layout_main = 0x7f070567;
        public static final int layout_right = 0x7f070569;
        public static final int ll_content = 0x7f07056a;
        public static final int ll_loading = 0x7f07056b;
        public static final int pb_loading = 0x7f07056c;
        public static final int rl_not_recognize = 0x7f07056e;
        public static final int rl_status = 0x7f07056f;
        public static final int scroll_container = 0x7f070570;
        public static final int status_bar = 0x7f070571;
        public static final int status_bar_view = 0x7f070572;
        public static final int tool_bar = 0x7f070573;
        public static final int torch = 0x7f070574;
        public static final int tvToastContent = 0x7f070575;
        public static final int tv_action = 0x7f070576;
        public static final int tv_cancel = 0x7f070577;
        public static final int tv_confirm = 0x7f070578;
        public static final int tv_content = 0x7f070579;
        public static final int tv_desc_light = 0x7f07057a;
        public static final int tv_give_up = 0x7f07057b;
        public static final int tv_hint_light = 0x7f07057c;
        public static final int tv_id_num = 0x7f07057d;
        public static final int tv_identify = 0x7f07057e;
        public static final int tv_left = 0x7f07057f;
        public static final int tv_name = 0x7f070580;
        public static final int tv_not_identify = 0x7f070581;
        public static final int tv_restart = 0x7f070582;
        public static final int tv_result_tip = 0x7f070583;
        public static final int tv_right = 0x7f070584;
        public static final int tv_subtitle = 0x7f070585;
        public static final int tv_title = 0x7f070530;
        public static final int v_divider = 0x7f07053d;
        public static final int v_init_cover = 0x7f070586;
        public static final int v_measure_screenHeight = 0x7f070587;
        public static final int view_bg = 0x7f070589;
        public static final int view_coverage_clear = 0x7f07058a;
        public static final int view_coverage_mask = 0x7f07058b;
        public static final int view_stub_restart = 0x7f07058c;
        public static final int web = 0x7f07058d;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg_gl_facedetect_loading = 0x7f06052c;
        public static final int sh_gl_facedetect_common_btn = 0x7f06052d;
        public static final int sh_gl_facedetect_common_dialog = 0x7f06052e;
        public static final int sh_gl_facedetect_cursor = 0x7f06052f;
        public static final int sh_gl_facedetect_face_detect_restart_btn = 0x7f060530;
        public static final int sh_gl_facedetect_face_detect_restart_logo = 0x7f060531;
        public static final int sh_gl_facedetect_focus_marker_fill = 0x7f060532;
        public static final int sh_gl_facedetect_focus_marker_outline = 0x7f060533;
        public static final int sh_gl_facedetect_loading = 0x7f060534;
        public static final int sh_gl_facedetect_scrollbar_style = 0x7f060535;
        public static final int sh_gl_facedetect_toast_tx = 0x7f060536;
        public static final int sh_gl_facedetect_upload_image_bg = 0x7f060537;
        public static final int sh_gl_facedetect_white_btn = 0x7f060538;
        public static final int ic_gl_facedetect_back = 0x7f060539;
        public static final int ic_gl_facedetect_back_deep = 0x7f06053a;
        public static final int ic_gl_facedetect_back_white = 0x7f06053b;
        public static final int ic_gl_facedetect_checked = 0x7f06053c;
        public static final int ic_gl_facedetect_close = 0x7f06053d;
        public static final int ic_gl_facedetect_close_deep = 0x7f06053e;
        public static final int ic_gl_facedetect_dialog_alert = 0x7f06053f;
        public static final int ic_gl_facedetect_et_clear = 0x7f060540;
        public static final int ic_gl_facedetect_guide_dialog_close = 0x7f060541;
        public static final int ic_gl_facedetect_loading = 0x7f060542;
        public static final int ic_gl_facedetect_logo = 0x7f060543;
        public static final int ic_gl_facedetect_netease_logo = 0x7f060544;
        public static final int ic_gl_facedetect_not_recognize = 0x7f060545;
        public static final int ic_gl_facedetect_person = 0x7f060546;
        public static final int ic_gl_facedetect_record_tips = 0x7f060547;
        public static final int ic_gl_facedetect_result_error = 0x7f060548;
        public static final int ic_gl_facedetect_result_fail = 0x7f060549;
        public static final int ic_gl_facedetect_result_success = 0x7f06054a;
        public static final int ic_gl_facedetect_uncheck = 0x7f06054b;
        public static final int ic_gl_facedetect_upload_loading = 0x7f06054c;
        public static final int ic_gl_facedetect_verify_fail = 0x7f06054d;
        public static final int ic_gl_facedetect_verify_success = 0x7f06054e;
        public static final int img_gl_facedetect_verify_adult = 0x7f06054f;
        public static final int img_gl_facedetect_verify_child = 0x7f060550;
    }

    public static final class color {
        private color() {}

        public static final int ce_gl_facedetect_sms_code = 0x7f0401d2;
        public static final int gl_facedetect_666666 = 0x7f0401d3;
        public static final int gl_facedetect_activity_live_stream_bg = 0x7f0401d4;
        public static final int gl_facedetect_bgColorPrimaryDialog = 0x7f0401d5;
        public static final int gl_facedetect_bgColorSecondaryDialog = 0x7f0401d6;
        public static final int gl_facedetect_black_alpha_40 = 0x7f0401d7;
        public static final int gl_facedetect_colorPrimary = 0x7f0401d8;
        public static final int gl_facedetect_colorPrimaryDark = 0x7f0401d9;
        public static final int gl_facedetect_dialogTextColorEmphasize = 0x7f0401da;
        public static final int gl_facedetect_dividerColor = 0x7f0401db;
        public static final int gl_facedetect_short_video_face_detect_text_color = 0x7f0401dc;
        public static final int gl_facedetect_textColorEmphasize = 0x7f0401dd;
        public static final int gl_facedetect_textColorPrimary = 0x7f0401de;
        public static final int gl_facedetect_textColorPrimary_opacity_90 = 0x7f0401df;
        public static final int gl_facedetect_textColorSecondary = 0x7f0401e0;
        public static final int gl_facedetect_themeColorPrimary = 0x7f0401e1;
        public static final int gl_facedetect_translucence_black = 0x7f0401e2;
        public static final int gl_facedetect_transparent = 0x7f0401e3;
        public static final int gl_facedetect_white = 0x7f0401e4;
    }

    public static final class attr {
        private attr() {}

        public static final int maxHeight = 0x7f02015a;
        public static final int bar_color = 0x7f0201cd;
        public static final int gl_facedetect_cameraAudio = 0x7f0201ce;
        public static final int gl_facedetect_cameraAudioBitRate = 0x7f0201cf;
        public static final int gl_facedetect_cameraAutoFocusResetDelay = 0x7f0201d0;
        public static final int gl_facedetect_cameraExperimental = 0x7f0201d1;
        public static final int gl_facedetect_cameraFacing = 0x7f0201d2;
        public static final int gl_facedetect_cameraFlash = 0x7f0201d3;
        public static final int gl_facedetect_cameraGestureLongTap = 0x7f0201d4;
        public static final int gl_facedetect_cameraGesturePinch = 0x7f0201d5;
        public static final int gl_facedetect_cameraGestureScrollHorizontal = 0x7f0201d6;
        public static final int gl_facedetect_cameraGestureScrollVertical = 0x7f0201d7;
        public static final int gl_facedetect_cameraGestureTap = 0x7f0201d8;
        public static final int gl_facedetect_cameraGrid = 0x7f0201d9;
        public static final int gl_facedetect_cameraGridColor = 0x7f0201da;
        public static final int gl_facedetect_cameraHdr = 0x7f0201db;
        public static final int gl_facedetect_cameraMode = 0x7f0201dc;
        public static final int gl_facedetect_cameraPictureSizeAspectRatio = 0x7f0201dd;
        public static final int gl_facedetect_cameraPictureSizeBiggest = 0x7f0201de;
        public static final int gl_facedetect_cameraPictureSizeMaxArea = 0x7f0201df;
        public static final int gl_facedetect_cameraPictureSizeMaxHeight = 0x7f0201e0;
        public static final int gl_facedetect_cameraPictureSizeMaxWidth = 0x7f0201e1;
        public static final int gl_facedetect_cameraPictureSizeMinArea = 0x7f0201e2;
        public static final int gl_facedetect_cameraPictureSizeMinHeight = 0x7f0201e3;
        public static final int gl_facedetect_cameraPictureSizeMinWidth = 0x7f0201e4;
        public static final int gl_facedetect_cameraPictureSizeSmallest = 0x7f0201e5;
        public static final int gl_facedetect_cameraPlaySounds = 0x7f0201e6;
        public static final int gl_facedetect_cameraSnapshotMaxHeight = 0x7f0201e7;
        public static final int gl_facedetect_cameraSnapshotMaxWidth = 0x7f0201e8;
        public static final int gl_facedetect_cameraVideoBitRate = 0x7f0201e9;
        public static final int gl_facedetect_cameraVideoCodec = 0x7f0201ea;
        public static final int gl_facedetect_cameraVideoMaxDuration = 0x7f0201eb;
        public static final int gl_facedetect_cameraVideoMaxSize = 0x7f0201ec;
        public static final int gl_facedetect_cameraVideoSizeAspectRatio = 0x7f0201ed;
        public static final int gl_facedetect_cameraVideoSizeBiggest = 0x7f0201ee;
        public static final int gl_facedetect_cameraVideoSizeMaxArea = 0x7f0201ef;
        public static final int gl_facedetect_cameraVideoSizeMaxHeight = 0x7f0201f0;
        public static final int gl_facedetect_cameraVideoSizeMaxWidth = 0x7f0201f1;
        public static final int gl_facedetect_cameraVideoSizeMinArea = 0x7f0201f2;
        public static final int gl_facedetect_cameraVideoSizeMinHeight = 0x7f0201f3;
        public static final int gl_facedetect_cameraVideoSizeMinWidth = 0x7f0201f4;
        public static final int gl_facedetect_cameraVideoSizeSmallest = 0x7f0201f5;
        public static final int gl_facedetect_cameraWhiteBalance = 0x7f0201f6;
        public static final int gl_facedetect_civ_border_color = 0x7f0201f7;
        public static final int gl_facedetect_civ_border_overlay = 0x7f0201f8;
        public static final int gl_facedetect_civ_border_width = 0x7f0201f9;
        public static final int gl_facedetect_civ_circle_background_color = 0x7f0201fa;
    }

    public static final class anim {
        private anim() {}

        public static final int an_gl_facedetect_dialog_enter_down = 0x7f0c0041;
        public static final int an_gl_facedetect_dialog_exit_up = 0x7f0c0042;
        public static final int gl_facedetect_rotate_upload_process = 0x7f0c0043;
    }
}
