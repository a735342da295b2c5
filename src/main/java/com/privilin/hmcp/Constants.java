package com.privilin.hmcp;

import android.graphics.Color;

/**
 * The SDK's settings and codes. The non-final ones are set from the service's configuration or
 * the play bundle.
 */
public class Constants {

    public static boolean IS_DEBUG = false;
    public static boolean CONFIG_FORCE_H264 = false;
    public static boolean CONFIG_IS_COMPATIBLE_IPV6 = false;

    /** Status codes sent to HmcpPlayerListener.HmcpPlayerStatus. */
    public static final int STATUS_START_PLAY = 2;
    public static final int STATUS_FIRST_FRAME_ARRIVAL = 102;
    public static final int STATUS_CAP_SCREEN = 41;

    /** IME of the instance: 0 the cloud's own, 1 the phone's (native) keyboard. */
    public static final int CONFIG_IME_TYPE_CLOUD = 0;
    public static final int CONFIG_IME_TYPE_NATIVE = 1;
    public static int CONFIG_IME_TYPE = CONFIG_IME_TYPE_CLOUD;

    public static int CONFIG_RTC_RETRY_COUNT = 2;
    public static boolean CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = true;

    public static int DEMO_TEST_INSTANCE_ID;
    public static int DEMO_TEST_INTERFACE_ID;

    /** Milliseconds to wait for the first frame, and the input-stick repeat time. */
    public static long FIRST_FRAME_TIMEOUT = 30 * 1000L;
    public static long TRACK_BALL_TASK_TIMER = 100L;
    public static long wertcConnectTimeout = 15 * 1000L;

    /** Seconds. */
    public static int VIDEO_URL_TIMER_INTVAL = 10;
    public static int REFRESH_STOKEN_DELAY = 3;
    public static int REFRESH_STOKEN_MAX_TIMES = 3;
    public static int WS_RETRY_MAX_TIMES = 5;
    public static long DEFAULT_CID_CACHE_INTERVAL = 24 * 3600L;

    public static boolean GET_INPUT = false;
    public static boolean GET_QR_CODE_DATA = false;
    public static boolean PLAY_PREPARE = false;

    /** The service's result code for a bit rate below the lowest allowed. */
    public static final String MINIMUM_BITRATE = "100000101";

    /** Screen brightness to set while playing, 0..1; other values leave it. */
    public static float SCREEN_BRIGHTNESS = -1f;
    public static int LOADING_BG = Color.BLACK;
    public static int USE_SURFACE_TEXTURE_FLAG = 0;

    /** socket.io options of the WebRTC signalling, milliseconds and tries. */
    public static long webrtcSignalTimeout = 10 * 1000L;
    public static long webrtcSignalReconnectionDelayMax = 5 * 1000L;
    public static int webrtcSignalReconnectionAttempts = 3;
}
