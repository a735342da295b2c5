/*
 * Translates event and error codes from LiveEventListener into a second code set through a single
 * static switch. Listed codes get a fixed target, and several sources can share one target. Any
 * code without a case, such as LIVE_MSG_CAPTURE, is returned unchanged.
 */
package com.netease.cc.newlive;

public class LiveEventMap {

    /**
     * New Event/Msg transfer to LiveMgrEvent
     *
     * @param new_type new type
     * @return mgr event
     */
    public static int mapTo(int new_type) {
        // Starting from the input means unmatched codes pass straight through the default branch.
        int result = new_type;

        switch (new_type) {
        case LiveEventListener.LIVE_EVENT_LIVE_CREATED:
            result = 1001;
            break;

        case LiveEventListener.LIVE_EVENT_CDN_CONNECTED:
            result = 1002;
            break;

        case LiveEventListener.LIVE_EVENT_METADATA_SENT:
            result = 1003;
            break;
        // Both a positive event and a negative error collapse here: 1005 and -4002 each return
        // 1005.
        case LiveEventListener.LIVE_EVENT_OPEN_MIC_FAIL:
        case LiveEventListener.LIVE_ERROR_LIVE_CREATED:
            result = 1005;
            break;

        case LiveEventListener.LIVE_EVENT_CHANGE_GAMETYPE:
            result = 1013;
            break;

        case LiveEventListener.LIVE_ERROR_VERIFY:
            result = -4001;
            break;

        case LiveEventListener.LIVE_ERROR_METADATA:
            result = 1007;
            break;

        // The two stream errors, -4004 and -4006, map to the same value, 1004.
        case LiveEventListener.LIVE_ERROR_CDN_DISCONNECTED:
        case LiveEventListener.LIVE_ERROR_OPEN_STREAM:
            result = 1004;
            break;

        case LiveEventListener.LIVE_ERROR_VIDEO_FRAME_TIMEOUT:
            result = 1008;
            break;
        case LiveEventListener.LIVE_EVENT_LIVE_FINISHED:
            result = 3002;
            break;
        case LiveEventListener.LIVE_EVENT_LIVE_DURATION:
            result = 1011;
            break;
        case LiveEventListener.LIVE_EVENT_RESET_TITLE_BY_SVR:
            result = 1012;
            break;
        default:
            break;
        }

        return result;
    }
}
