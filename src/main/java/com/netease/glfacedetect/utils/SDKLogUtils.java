package com.netease.glfacedetect.utils;

import com.netease.glfacedetect.video.utils.DLog;

/**
 * Reports of the SDK's own events through DLog.
 */
public class SDKLogUtils {

    /**
     * @param success "1" when a video was recorded, else "0"
     * @param type    the kind of failure
     * @param msg     what went wrong
     * @param code    the error code
     */
    public static void logVideoRecordResult(String success, String type, String msg, String code) {
        DLog.d("FACE_DETECT_SDK_video_record", "success:" + success + ",type:" + type + ",msg:" + msg + ",code:" + code);
    }
}
