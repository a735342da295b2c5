package com.netease.mpay.realname;

/**
 * 人脸识别回调2
 */
public interface GLFaceDetectCallback2 {

    /**
     * 成功
     */
    int SUCCESS = 0;

    /**
     * 不支持人脸识别
     */
    int ERR_NOT_SUPPORT = 1;

    /**
     * 获取token失败
     */
    int ERR_GET_TOKEN = 2;

    /**
     * 实人认证失败
     */
    int ERR_GL_FACE_DETECT = 3;

    /**
     * 用户操作失败
     */
    int ERR_USER_ERROR = 4;

    /**
     * 发生内部错误
     */
    int ERR_UNKNOWN = 9999;

    /**
     * 实人认证回调
     */
    void onFinish(int code, Integer pass, String ext);
}
