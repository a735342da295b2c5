/*
 * Defines the event-name strings shared by the statistics code, and builds the Bundle of
 * properties for each kind of event. Each create method makes a new Bundle, fills fixed keys from
 * its arguments and returns it. The caller then passes it with an event name to an event sender.
 * None of these methods keeps state.
 */
package com.telderex.statistics;

import android.os.Bundle;

public class EventBuilder {
    /**
     * Only the string values reach the event sender, as with EVENT_APP_START and EVENT_APP_EXIT in
     * MicroAppUtils. Editing a value changes what is reported; renaming a constant does not.
     */
    public static final String EVENT_APP_START = "app_start";               // App启动
    public static final String EVENT_APP_EXIT = "app_exit";                 // App退出

    /**
     * Download lifecycle names; the percentage milestones below are separate event names rather
     * than one event carrying a percent.
     */
    public static final String DOWNLOAD_START = "download_start";
    public static final String DOWNLOAD_START_SUCCESS = "download_start_success";   // 下载开始成功
    public static final String DOWNLOAD_START_FAIL = "download_start_fail";         // 下载开始失败
    public static final String DOWNLOAD_TWENTY = "download_twenty";                 // 20%
    public static final String DOWNLOAD_FORTY = "download_forty";                   // 40%
    public static final String DOWNLOAD_SIXTY = "download_sixty";                   // 60%
    public static final String DOWNLOAD_EIGHTY = "download_eighty";                 // 80%
    public static final String DOWNLOAD_SUCCESS = "download_completed";             // 下载完成
    public static final String DOWNLOAD_FAIL = "download_fail";

    public static final String TOGGLE_BACKGROUND = "toggle_background";     // App切到后台
    public static final String TOGGLE_FOREGROUND = "toggle_foreground";     // App切到前台

    public static final String USER_GROUP = "uesrgroup";                    // 用户分组
    public static final String NETWORK_TYPE = "networktype";

    public static final String SEND_MESSAGE = "message_send";              // 发送消息
    public static final String RECEIVE_MESSAGE = "message_receive";        // 收到消息

    // 安装过程统计
    public static final String INSTALL_START = "install_start";             // 安装开始
    public static final String INSTALL_SUCCESS = "install_completed";       // 安装完成

    // 游戏过程统计
    public static final String GAME_START = "game_start";                   // 游戏启动
    public static final String GAME_EXIT = "game_exit";                     // 游戏退出
    public static final String GAME_PLAY = "game_play";                     // 启动游戏

    public static final String APP_ERROR = "app_error";

    public static final String GAME_ERROR = "game_error";
    public static final String GAME_QUEUE_START = "game_queue_start";
    public static final String GAME_QUEUE_FINISHED = "game_queue_finished";

    public static final String NET_WIFI = "net_wifi";
    public static final String NET_NONWIFI = "net_nonwifi";
    public static final String NET_OUTAGE = "net_outage";
    public static final String NET_RECOVERY = "net_recovery";
    public static final String EVENT_INIT_FINISH = "wdinit";

    public static final String DOWNLOAD_RESUME = "download_resume";
    public static final String DOWNLOAD_PAUSE = "download_pause";
    /**
     * Equals the literal DownloadSpeedMonitor passes to EventTrack.event, so editing only one of
     * them splits the data into two event names.
     */
    public static final String DOWNLOADING = "downloading";
    public static final String CONVERT_READY = "convert_ready";

    public static final String APP_HEARTBEATS = "app_heartbeats";

    public static final String UNZIP_FAIL = "unzip_fail";
    public static final String CONVERT_FAIL = "convert_fail";
    public static final String TINKER_FLOW = "tinker_flow";
    /**
     * Sent by MicroAppUtils only while the persisted restart_success flag is still unset.
     */
    public static final String RESTART_SUCCESS = "restart_success";

    public static final String SDK_INIT = "sdk_init";

    /**
     * Carries the reason twice, as the int code and as the caller's own text, which need not match
     * the code.
     */
    public static Bundle createDownloadFail(int reason, String reasonStr) {
        Bundle properties = new Bundle();
        properties.putInt("reason_int", reason);
        properties.putString("reason_string", reasonStr);

        return properties;
    }

    public static Bundle createDownloadPause(int reason, int percent, int time, int speed) {
        Bundle properties = new Bundle();
        properties.putInt("reason_int", reason);
        // Unlike createDownloadFail, reason_string here is just the code in decimal, e.g. reason 4
        // gives "4".
        properties.putString("reason_string", String.valueOf(reason));
        properties.putInt("percent", percent);
        properties.putInt("time_min", time);
        // Values go in unchanged; the key names say minutes and kbps, so callers supply those
        // units.
        properties.putInt("speed_kbps", speed);

        return properties;
    }

    public static Bundle createDownloadProgress(int time, int speed) {
        Bundle properties = new Bundle();
        {
            // 下载速度
            properties.putInt("speed_kbps", speed);
            // 下载时间
            properties.putInt("time_min", time);
        }

        return properties;
    }

    public static Bundle createDownloadSuccess(int time, int speed, int count) {
        Bundle properties = new Bundle();
        {
            // 下载时间
            properties.putInt("time_min", time);
            // 下载速度
            properties.putInt("speed_kbps", speed);
            properties.putInt("count", count);
        }

        return properties;
    }

    /**
     * The report key is left out when report is 0, so a receiver sees no report field rather than
     * a zero. Code and message are always set, and message is set even when null.
     */
    public static Bundle createErrorReport(int code, int report, String message) {
        Bundle properties = new Bundle();
        {
            properties.putInt("code", code);

            if (report != 0) {
                properties.putInt("report", report);
            }

            properties.putString("message", message);
        }

        return properties;
    }

    public static Bundle createGameError(int code) {
        Bundle properties = new Bundle();
        {
            properties.putInt("code", code);
        }

        return properties;
    }

    public static Bundle createGameExit(int reason, int costTime) {
        Bundle properties = new Bundle();
        {
            properties.putInt("reason_int", reason);
            // The reason is stored both as an int and as its decimal string, e.g. 12 and "12".
            // time_min is costTime as passed.
            properties.putString("reason_string", String.valueOf(reason));
            properties.putInt("time_min", costTime);
        }

        return properties;
    }

    public static Bundle createGameLoginFail(int reason) {
        Bundle properties = new Bundle();
        {
            properties.putInt("reason_int", reason);
            properties.putString("reason_string", String.valueOf(reason));
        }

        return properties;
    }

    public static Bundle createGameLoginSuccess(int cost) {
        Bundle properties = new Bundle();
        {
            // Seconds here, unlike the minute-based time_min keys elsewhere.
            properties.putInt("time_sec", cost);
        }

        return properties;
    }

    public static Bundle createNetworkType(String actNetType) {
        Bundle properties = new Bundle();
        {
            // Uses the camelCase key networkType, unlike the snake_case keys of the download
            // factories.
            properties.putString("networkType", actNetType);
        }

        return properties;
    }

    public static Bundle createQueueTakeTime(long costSec) {
        Bundle properties = new Bundle();
        {
            // 排队花费时间
            properties.putInt("time_min", (int) (costSec / 1000 / 60));
        }

        return properties;
    }

    public static Bundle createReceiveMessage(String message) {
        Bundle properties = new Bundle();
        {
            properties.putString("receiveMessage", message);
        }

        return properties;
    }

    public static Bundle createSendMessage(String message, boolean success) {
        Bundle properties = new Bundle();
        {
            properties.putString("sendMessage", message);
            // Records the message text and whether sending it succeeded.
            properties.putBoolean("success", success);
        }

        return properties;
    }

    public static Bundle createUserGroup(int userGroup) {
        Bundle properties = new Bundle();
        {
            // Stored as a string under groupid, e.g. 7 becomes "7".
            properties.putString("groupid", String.valueOf(userGroup));
        }

        return properties;
    }
}
