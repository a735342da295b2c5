/*
 * Holds the result constants: two string keys plus int result codes. Success is 1 and failure is
 * 1100. Client-side codes run 1401 to 1403, and 1500 covers other errors. The server-side group
 * runs 1301 to 1304.
 */
package com.netease.glfacedetect.constant;

public class FaceDetectResult {

    public static final String GL_FACE_DETECT_RESULT_PASS = "gl_face_detect_result_pass";
    public static final String GL_FACE_DETECT_RESULT_EXT = "gl_face_detect_result_ext";


    public static final int VERIFY_CLIENT_PERMISSION_DENIED = 1401;   // 用户拒绝授权相机
    public static final int VERIFY_CLIENT_CANCEL = 1402;  // 用户取消认证
    public static final int VERIFY_CLIENT_TIME_OUT = 1403;
    public static final int VERIFY_SUCCESS = 1;  // 认证成功
    public static final int VERIFY_FAIL = 1100;   // 认证失败
    public static final int VERIFY_ERROR_OTHER = 1500;   // 其他异常

    // 服务端返回
    public static final int VERIFY_SERVER_ERROR_FORBIDDEN = 1301;
    public static final int VERIFY_SERVER_ERROR_OVER_LIMIT = 1302;   // 超过限制
    public static final int VERIFY_SERVER_ERROR_OTHER = 1303;    // 其他服务端返回错误
    public static final int VERIFY_SERVER_TIME_OUT = 1304;    // 网络超时
}
