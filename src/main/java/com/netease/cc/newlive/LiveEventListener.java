package com.netease.cc.newlive;

/**
 * Event codes are grouped by range: 1000s are live events, negative 4000s are errors, 3000s are
 * messages, 5000s are speed-test results. Some values, such as 1005, 1022 and the 2000s, are fixed
 * numbers rather than offsets, so check for collisions before adding a new code.
 */
public interface LiveEventListener {
    //base event info
    final static String SUCCESS = "success";
    final static String FAILED  = "failed";
    /**
     * live event: start 1000
     */
    final static int LIVE_EVENT = 1000;
    // create live success
    final static int LIVE_EVENT_LIVE_CREATED = LIVE_EVENT + 1;
    // connect cdn success
    final static int LIVE_EVENT_CDN_CONNECTED = LIVE_EVENT + 2;
    // send metadata success
    final static int LIVE_EVENT_METADATA_SENT = LIVE_EVENT + 3;
    // change game type
    final static int LIVE_EVENT_CHANGE_GAMETYPE = LIVE_EVENT + 6;
    // publish speed ok
    final static int LIVE_EVENT_PUBLISH_OK = LIVE_EVENT + 7;
    // publish speed congestion
    final static int LIVE_EVENT_PUBLISH_CONGESTION = LIVE_EVENT + 8;
    // open mic fail
    final static int LIVE_EVENT_OPEN_MIC_FAIL = 1005;
    // live finished
    final static int LIVE_EVENT_LIVE_FINISHED = 1010;
    // start to count the livetime
    final static int LIVE_EVENT_LIVE_DURATION = 1011;
    // reset title by server
    final static int LIVE_EVENT_RESET_TITLE_BY_SVR = 1012;
    /**
     * These 2000-range codes are above LIVE_EVENT_MAX, so any range check against
     * LIVE_EVENT..LIVE_EVENT_MAX will not include them.
     */
    final static int LIVE_EVENT_REQUEST_PLAYER_CAPTURE = 2001;
    final static int LIVE_EVENT_MERGE_COVER_RESULT = 2002;
    final static int LIVE_EVENT_AUTO_FOCUS_CALLBACK = 2003;
    final static int LIVE_EVENT_CAPTURE_FINISHED = 2004;
    final static int LIVE_EVENT_PREVIEW_SIZE_CHANGE = 2005;
    /**
     * This code lies inside the 1000 range even though it is declared next to the 2000-range
     * codes.
     */
    final static int LIVE_EVENT_MERGE_STREAM_RESULT = 1022;
    final static int LIVE_EVENT_MAX = 1100;
    /**
     * live error event
     */
    //init live error
    final static int LIVE_ERROR = -4000;
    // verify failed
    final static int LIVE_ERROR_VERIFY = LIVE_ERROR - 1;
    // live already created
    final static int LIVE_ERROR_LIVE_CREATED = LIVE_ERROR - 2;
    // send metadata fail
    final static int LIVE_ERROR_METADATA = LIVE_ERROR - 3;
    // cdn disconnected
    final static int LIVE_ERROR_CDN_DISCONNECTED = LIVE_ERROR - 4;
    // video frame timeout
    final static int LIVE_ERROR_VIDEO_FRAME_TIMEOUT = LIVE_ERROR - 5;
    // open stream return fail
    final static int LIVE_ERROR_OPEN_STREAM = LIVE_ERROR - 6;
    // open udp stream param
    final static int LIVE_ERROR_UDP_OPEN_STREAM_PARAM = LIVE_ERROR - 7;
    // 启动音频编码器失败
    final static int LIVE_ERROR_AUDIO_ENCODE = LIVE_ERROR - 8;
    // 启动视频编码器失败
    final static int LIVE_ERROR_VIDEO_ENCODE_START = LIVE_ERROR - 9;
    // 初始化 FLV Muxer
    final static int LIVE_ERROR_INIT_FLV_MUX = LIVE_ERROR - 10;
    // anchor restart
    final static int LIVE_ERROR_ANCHOR_RESTART = LIVE_ERROR - 11;
    // udp restart
    final static int LIVE_ERROR_UDP_RESTART = LIVE_ERROR - 12;
    // svr force stop
    final static int LIVE_ERROR_SVR_FORCE_STOP = LIVE_ERROR - 13;
    // live invalid state
    final static int LIVE_ERROR_INVALID_STATE = LIVE_ERROR - 14;
    // mediaprojection create fail
    final static int LIVE_ERROR_MEDIA_PROJECTION = LIVE_ERROR - 15;
    // 视频编码器启动后异常
    final static int LIVE_ERROR_VIDEO_ENCODE_RUN = LIVE_ERROR - 16;
    // screen egl init fail
    final static int LIVE_ERROR_SCREEN_EGL_INIT = LIVE_ERROR - 17;
    //live error min
    final static int LIVE_ERROR_MIN = LIVE_ERROR - 900;
    /**
     * 测速错误
     */
    // udp speed test fail
    final static int  LIVE_ERROR_UDP_SPEED_TEST = -4101;
    /**
     * live msg: start 3000
     */
    final static int LIVE_MSG = 3000;
    final static int LIVE_MSG_CAPTURE = LIVE_MSG + 5;
    final static int LIVE_MSG_RTMP_BRIDGE_START = LIVE_MSG + 6;
    final static int LIVE_MSG_RTMP_BRIDGE_STOP = LIVE_MSG + 7;
    final static int LIVE_MSG_RTMP_GET_STREAM = LIVE_MSG + 8;// rtmp get stream successful
    final static int LIVE_MSG_RTMP_FRAME_TIMEOUT = LIVE_MSG + 9;//rtmp frame timeout
    final static int LIVE_MSG_RTMP_SCRIPT_MSG = LIVE_MSG + 10;//rtmp receive script msg
    final static int LIVE_MSG_GLSURFACE_SIZE_CHANGE = LIVE_MSG + 11;//gl surface size change
    final static int LIVE_MSG_VIDEO_SIZE_CHANGE = 3012;
    /**
     * speed test
     */
    // speed test progress
    final static int LIVE_SPEED_TEST_PROGRESS = 5001;
    // speed test done
    final static int LIVE_SPEED_TEST_DONE = 5002;
    final static int LIVE_SPEED_TEST_UDP_FAIL = 5003;

    void onAccessEventNew(int accessType, String message);

    void onLiveMsgNew(int liveType, int liveParam1, int liveParam2, Object liveParam3);

    void onUploadSpeedTestedNew(int statusCode, int maxSpeed, int minSpeed, int avgSpeed, int kcpBurstSize, int tcpConnectTime, boolean isHttpDns, int useTime);

    void onUploadSpeedTestProgressNew(int progress, int packetTime);

}
