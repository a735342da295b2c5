/*
 * Defines the integer event codes and the callback interface that
 * MelteFenEngine.setMLiveCCListener hands on to the engine.
 */
package com.netease.cc.ccscreenlivesdk;

public interface LiveEventListener {
    /**
     * Base of the main range: the codes below are 1000 plus an offset, so LIVE_EVENT_CDN_CONNECTED
     * is 1002; no constant uses offset 16.
     */
    int LIVE_EVENT = 1000 ;
    /**
     * This code and SCREEN_DISPLAY_ERROR sit outside the 1000-based ranges.
     */
    int ENCODER_PARAM_ERROR = 221 ;

    int SCREEN_DISPLAY_ERROR = 220;

    int LIVE_EVENT_STREAM_CREATED = LIVE_EVENT + 1;
    int LIVE_EVENT_CDN_CONNECTED = LIVE_EVENT + 2;
    int LIVE_EVENT_METADATA_SENT = LIVE_EVENT + 3;

    int LIVE_EVENT_CDN_DISCONNECTED = LIVE_EVENT + 4;
    int LIVE_EVENT_STREAM_CREATED_ERROR = LIVE_EVENT + 5;
    int LIVE_EVENT_MEDIACODEC_ERROR = LIVE_EVENT + 6;
    int LIVE_EVENT_METADATE_ERROR = LIVE_EVENT + 7;
    int LIVE_EVENT_VIDEO_FRAME_TIMEOUT = LIVE_EVENT + 8;
    int LIVE_EVENT_DEVICE_ERROR = LIVE_EVENT + 9;
    int LIVE_EVENT_ANCHOR_RESTART = LIVE_EVENT + 10;
    int LIVE_EVENT_PUBLISH_OK = LIVE_EVENT + 11;
    int LIVE_EVENT_PUBLISH_CONGESTION = LIVE_EVENT + 12;
    int LIVE_EVENT_PUBLISH_CHANGE_GAMETYPE = LIVE_EVENT + 13;
    int LIVE_EVENT_NOTIFY_RECORD_ID = LIVE_EVENT + 14;
    int LIVE_EVENT_START_LIVE_ERROR = LIVE_EVENT + 15;

    int LIVE_EVENT_AUDIO_OPEN_FAIL = LIVE_EVENT + 17;
    int LIVE_EVENT_START_ENCODE_ERROR = LIVE_EVENT + 18;

    /**
     * A second block runs from 2001 to 2004.
     */
    int LIVE_EVENT_REQUEST_PLAYER_CAPTURE = LIVE_EVENT + 1001;

    int LIVE_EVENT_AUTO_FOCUS_CALLBACK = LIVE_EVENT + 1002;
    int LIVE_EVENT_CAPTURE_FINISHED = LIVE_EVENT + 1003;
    int LIVE_EVENT_PREVIEW_SIZE_CHANGE = LIVE_EVENT + 1004;

    // live status msg
    int LIVE_MSG = LIVE_EVENT + 2000;
    /**
     * LIVE_MSG is 3000, so the stream start and stop codes are 3001 and 3002.
     */
    int LIVE_EVENT_START_STREAM = LIVE_MSG + 1;
    int LIVE_EVENT_STOP_STREAM = LIVE_MSG + 2;

    /**
     * param1, param2 and obj carry data whose meaning depends on eventType.
     */
    void onLiveEvent(int eventType, int param1, int param2, Object obj);

}
