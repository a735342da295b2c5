/*
 * Key names collected as compile-time String constants so that every reader and writer uses the
 * same spelling. Interface fields are implicitly public static final, and the values are the
 * stored keys, not display labels.
 */
package com.telderex.config;

/**
 * sp相关的常量
 */
public interface SpConstants {
    String START_ELAPSED_REAL_TIME = "start_elapsed_real_time";
    String START_CURRENT_TIME = "start_current_time";
    String LAUNCH_COUNT = "launch_count";
    String DOWNLOAD_PATH = "download_path";
    String ALREADY_JOIN_DOWN_TIPS = "already_join_down_tips";
    String GAME_STATE = "game_state";
    String HIDE_CLOUD_CONTENT = "hide_cloud_content";
    String THEME_COLOR = "themeColor";
    String LOADING_IMAGE_URL = "loadingImageUrl";
    String DOWNLOAD_STATE = "download_state";
    String INSTALL_FINISHED = "install_finished";
    String RESTART_SUCCESS = "restart_success";
}
