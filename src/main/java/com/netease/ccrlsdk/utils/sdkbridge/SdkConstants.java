/*
 * Names the JSON keys, result codes and method ids shared by the SDK bridge. The incoming command
 * ids are gathered into INTERFACE_METHOD_IDS, which checkHasInterfaceMethodId tests. The callback
 * event names in MethodId are left out of that set, so checking one of them gives false.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import java.util.HashSet;

public class SdkConstants {

    /**
     * Filled once by the static block below with ten ids, so null or any unknown name is never
     * contained.
     */
    public static final HashSet<String> INTERFACE_METHOD_IDS = new HashSet<>();

    static {
        INTERFACE_METHOD_IDS.add(MethodId.OPEN_SDK);
        INTERFACE_METHOD_IDS.add(MethodId.CLOSE_SDK);
        INTERFACE_METHOD_IDS.add(MethodId.UPADTE_TICKET_INFO);
        INTERFACE_METHOD_IDS.add(MethodId.SET_GAME_ROLE_INFO);
        INTERFACE_METHOD_IDS.add(MethodId.INTENT_WITH_OPEN_URL);
        INTERFACE_METHOD_IDS.add(MethodId.RESTART_AUDIO_CAPTURE);
        INTERFACE_METHOD_IDS.add(MethodId.AUTO_RETRY_AUDIO_CAPTURE);
        INTERFACE_METHOD_IDS.add(MethodId.AUDIO_TICKET_NEED_REFRESH);
        INTERFACE_METHOD_IDS.add(MethodId.GET_LIVE_INFO);
        INTERFACE_METHOD_IDS.add(MethodId.SET_ROOM_INFO);
    }


    /**
     * Result codes are strings rather than ints, so compare them with equals.
     */
    public static final String RESULT_FAIL = "0";

    public static final String RESULT_SUCCESS = "1";



    public static final int LIVE_TYPE_VIDEO = 1;
    public static final int LIVE_TYPE_AUDIO = 2;

    public static final String DATA = "data";

    public static final String STATE = "state";

    public static final String REASON = "reason";

    /**
     * AudioSDKController, VideoSDKController and SdkControllEvent read this key with optString,
     * which yields an empty string when the key is absent. A missing key therefore matches no
     * known method.
     */
    public static final String FUNC = "func";


    public static final String LIVE_TYPE = "liveType";


    public static boolean checkHasInterfaceMethodId(String methodId) {
        return INTERFACE_METHOD_IDS.contains(methodId);
    }

    /**
     * Values before the callback section are incoming command ids; values after it are event names
     * sent back out.
     */
    public static class MethodId {
        //传入SDK数据方法
        public static final String UPADTE_TICKET_INFO = "updateTicketInfo";

        public static final String SET_GAME_ROLE_INFO = "setGameRoleInfo";

        /**
         * OPEN_SDK and CLOSE_SDK are incoming commands, while CLOSE_SDK_EVENT below is a separate
         * outgoing name.
         */
        public static final String OPEN_SDK = "openSDK";

        public static final String CLOSE_SDK = "closeSDK";


        public static final String INTENT_WITH_OPEN_URL = "intentWithOpenUrl";


        /**
         * 重启音频采集
         */
        public static final String RESTART_AUDIO_CAPTURE = "restartAudioCapture";


        /**
         * 自动重试音频采集
         */
        public static final String AUTO_RETRY_AUDIO_CAPTURE = "autoRetryAudioCapture";


        /**
         * 音频ticket需要刷新
         */
        public static final String AUDIO_TICKET_NEED_REFRESH = "audioTicketNeedRefresh";

        public static final String GET_LIVE_INFO = "getLiveInfo";

        public static final String SET_ROOM_INFO = "setRoomInfo";

        //END 传入SDK数据


        //回调相关


        public static final String CLOSE_SDK_EVENT = "closeSDKEvent";


        public static final String TICKET_EXPIRED_EVENT = "ticketExpiredEvent";


        public static final String OPEN_LIVE_EVENT = "openLiveEvent";


        public static final String CLOSE_LIVE_EVENT = "closeLiveEvent";


        /**
         * 录音状态事件
         */
        public static final String RECORD_AUDIO_STATE_EVENT = "recordAudioStateEvent";

        /**
         * 视频状态变化事件
         */
        public static final String VIDEO_STATE_CHANGE_EVENT = "videoStateChangeEvent";


        /**
         * 麦克风状态变化事件
         */
        public static final String MIC_STATE_CHANGE_EVENT = "micStateChangeEvent";


        /**
         * 开始直播按钮按下事件
         */
        public static final String BTN_BEGIN_LIVE_PRESS_EVENT = "beginLiveButtonPressEvent";
        //END 回调相关
    }
}
