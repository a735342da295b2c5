/*
 * Shared constants for live streaming. String keys name entries in user-info, encoder, audio, AI
 * and statistics parameters. Integer and short codes cover camera facing, scale mode, beauty
 * parameters, alignment, stream message ids, orientation and quality. Some groups define the same
 * values twice under different names and types, and of the three nested enums, two carry explicit
 * numbers through getValue while one relies on declaration order.
 */
package com.netease.cc.newlive;

/**
 * 直播相关常量
 */
public class MelteFenConstants {

    //连接URL
    public static final String KEY_PUSHURL = "pushurl";
    //用户信息
    public static final String KEY_USER_INFO = "userinfo";
    //视频编码参数
    public static final String KEY_VIDEO_PARAM = "videoparam";
    //音频编码参数
    public static final String KEY_AUDIO_PARAM = "audioparam";
    //图像处理AI参数
    public static final String KEY_AI_PARAM = "aiparam";

    /**
     * These match CAMERA_FACING_BACK and CAMERA_FACING_FRONT below, so values from either pair
     * compare equal.
     */
    public static final int CAMERA_FACE_BACK = 0;  //后置摄像头
    public static final int CAMERA_FACE_FRONT = 1; //前置摄像头

    /**
     * Scale modes start at 1, so 0 is not a valid mode.
     */
    public static final int SCALE_MODE_FILL = 1;   //填充模式
    public static final int SCALE_MODE_FIT = 2;    //等比例适配

    //gatway连接用的用户信息
    public static final String USER_INFO_KEY_SID = "sid";
    public static final String USER_INFO_KEY_CCID = "ccid";
    public static final String USER_INFO_KEY_UID = "uid";
    public static final String USER_INFO_KEY_EID = "eid";
    public static final String USER_INFO_KEY_CHANNELID = "channelid";

    public static final String USER_INFO_KEY_WIDTH = "width";
    public static final String USER_INFO_KEY_HEIGHT = "height";
    public static final String USER_INFO_KEY_FPS = "fps";
    public static final String USER_INFO_KEY_VBR = "vbr";
    public static final String USER_INFO_KEY_VBR_LEVEL = "vbrLevel";


    //AAC编码类型
    public static final int AAC_ENCODER_LC = 2;
    public static final int AAC_ENCODER_HE = 5;


    public static final String KEY_AUDIO_ENCODER_TYPE = "audio_encoder_type";
    public static final String USER_INFO_KEY_GAMETYPE = "gametype"; //游戏编号
    public static final String USER_INFO_KEY_TITLE = "title";       //直播标题
    public static final String USER_INFO_KEY_LIVE_TYPE = "livetype"; //直播类型
    public static final String USER_INFO_KEY_ROOMID = "roomid";     //房间ID
    public static final String USER_INFO_KEY_VIDEO_QUALITY = "video_quality";
    public static final String USER_INFO_KEY_FILTER = "filter";
    public static final String USER_INFO_KEY_RECORD = "record";
    public static final String USER_INFO_KEY_ENABLE_MERGE_STREAM = "enable_merge_stream";
    public static final String USER_INFO_KEY_CONTEXT = "context";
    public static final String USER_INFO_KEY_HORIZONTAL = "horizontal";
    public static final String USER_INFO_KEY_SRC = "src";
    public static final String USER_INFO_KEY_DEVICE_NAME = "devicename";
    public static final String USER_INFO_KEY_NETWORK_TYPE = "networkType";
    public static final String USER_INFO_KEY_CAPTURE_TYPE = "capture_type";
    public static final String USER_INFO_KEY_CLIENT_TYPE = "client_type";
    public static final String USER_INFO_KEY_ENABLE_UDP_STREAM = "enable_udp_stream";
    /**
     * "connmic" here and "conmic" in USER_INFO_KEY_CONMIC are distinct keys that differ by one
     * letter.
     */
    public static final String USER_INFO_KEY_CONN_MIC = "connmic";
    public static final String USER_INFO_KEY_TRANSFORMID = "transformerid"; // 上行流转发Id
    public static final String USER_INFO_KEY_CONMIC = "conmic";  // 连麦 uid
    public static final String USER_INFO_KEY_CONMIC_CCID = "conmic_ccid";  // 连麦 ccid
    public static final String USER_INFO_KEY_CONMIC_SESSION_ID = "conmic_session_id";  // 连麦 session id

    // 推流统计上报key
    public static final String KEY_STREAM_STAT = "stream_stat";
    /**
     * Same text as USER_INFO_KEY_FPS, so putting both into one map would make one overwrite the
     * other.
     */
    public static final String KEY_STAT_FPS = "fps";
    public static final String KEY_STAT_AVG_ENCODE_TIME = "avg_encode_time";
    public static final String KEY_STAT_MAX_ENCODE_TIME = "max_encode_time";

    //上传图片类型
    public static final String IMAGE_TYPE_LOGO = "logo";
    public static final String IMAGE_TYPE_WATER_MARK = "water_mark";

    //客户端类型
    public static String CLIENT_TYPE_ANDROID_SDK = "sdk-android";
    public static String CLIENT_TYPE_ANDROID = "android";

    /**
     * -1 marks no capture; screen recording uses 6 and the SDK screen recorder uses 10.
     */
    public static int CAPTURE_TYPE_NONE = -1;
    public static int CAPTURE_TYPE_SCREEN_RECORDER = 6;
    public static int CAPTURE_TYPE_SCREEN_RECORDER_SDK = 10;

    //音频引擎选择
    public static final String KEY_AUDIO_ENGINE = "audio_engine";
    public static final String KEY_AUDIO_MUTE = "audio_mute";
    public static final String KEY_AUDIO_CODEC = "audio_codec";

    //手势识别的置信度
    public static final String KEY_HAND_CONFIDENECE = "lafa_thresh";
    public static final String KEY_HAND_FPS = "lafa_fps";

    //封面图尺寸
    public static final int COVER_IMAGE_WIDTH = 320;
    public static final int COVER_IMAGE_HEIGHT = 240;


    //磨皮美白Index
    public static final short BEAUTY_PARAM_SMOOTH = 0;
    public static final short BEAUTY_PARAM_EXPOSURE = 1;
    public static final short BEAUTY_PARAM_WHITE = 2;
    public static final short BEAUTY_PARAM_SATURATION = 3;
    public static final short BEAUTY_PARAM_RED = 4;
    public static final short BEAUTY_PARAM_BIGEYE = 5;
    public static final short BEAUTY_PARAM_FACESHRINK = 6;
    public static final short BEAUTY_PARAM_SHARPNESS = 7;
    public static final short BEAUTY_PARAM_CLOSE = 100;

    //直播封面位置
    public static final short LIVE_COVER_POS_LEFT = 1 << 0;
    public static final short LIVE_COVER_POS_RIGHT = 1 << 1;

    //camera朝向
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    //对齐位置
    public static final int AlignParentLT = 0;
    public static final int AlignParentLB = 1;
    public static final int AlignParentRT = 2;
    public static final int AlignParentRB = 3;

    public static final short ALIGN_PARENT_LT = 0;
    public static final short ALIGN_PARENT_LB = 1;
    public static final short ALIGN_PARENT_RT = 2;
    public static final short ALIGN_PARENT_RB = 3;

    //流消息ID
    public static final int STREAM_MSG_ID_USER_DATA = 29;//0x1d
    public static final int STREAM_MSG_ID_RECORD = 30;//0x1e

    // 直播间竖屏/横屏UI
    public static final int CCV_LIVE_ORIENTATION_UNINIT = -1;
    public static final int CCV_LIVE_ORIENTATION_PORTRAIT = 0;
    public static final int CCV_LIVE_ORIENTATION_LANDSCAPE = 1;

    //直播清晰度
    public static final int LIVE_QUALITY_CUSTOM = 0x01;
    public static final int LIVE_QUALITY_LOW = 0x02;
    public static final int LIVE_QUALITY_MEDIUM = 0x03;
    public static final int LIVE_QUALITY_HIGH = 0x04;
    public static final int LIVE_QUALITY_ULTRA = 0x05;
    public static final int LIVE_QUALITY_BLUERAY = 0x06;
    public static final int LIVE_QUALITY_LAN = 0x07;

    //json字段
    public static final String KEY_JSON_CODE = "code";
    public static final String KEY_JSON_NETWORK = "network";
    public static final String KEY_JSON_SPEED = "speed";
    public static final String KEY_JSON_DURATION = "duration";
    public static final String KEY_JSON_MODE = "mode";
    /**
     * "vbr_level" here differs from USER_INFO_KEY_VBR_LEVEL's "vbrLevel", so the two address
     * different keys.
     */
    public static final String KEY_JSON_VBR_LEVEL = "vbr_level";

    public enum URL_TYPE {
        /**
         * getValue returns 1 and 2 while ordinal() returns 0 and 1, so code needing the numeric id
         * must call getValue.
         */
        CC(1), PUSHURL(2);

        private int value;

        private URL_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    public enum AUDIO_ENGINE {
        /**
         * getValue maps CC to 1 and SYS to 2, independent of declaration order.
         */
        CC(1), SYS(2);
        private int value;

        private AUDIO_ENGINE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }


    /**
     * Has no explicit values, so only declaration order defines ordinal(); inserting a constant in
     * the middle shifts every later one.
     */
    public enum CAPTURE_MODE {
        CAMERA_LIVE,
        CAMERA_LIVE_2nd,
        SCREEN_LIVE,
    }
}
