/*
 * Holds the outermost outcome of a call as a numeric code, a message and, when no usable JSON
 * arrived, the GLCommError behind it. It is built from a transport error, from an explicit code
 * and message, or by parsing the root JSON object. isSuccess() then just compares the code with
 * 200.
 */
package com.netease.glfacedetect.http.result;

import org.json.JSONObject;

/**
 * descript: 最外层的结果
 * <p/>
 */
public final class GLProtoResult {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_UNKNOWN = -1;
    public static final int CODE_NETWORK = 400;
    public static final int CODE_TIMEOUT = 444;

    private final GLCommError commError;
    private final int code;
    private final String message;

    public static final GLProtoResult SUCCESS = new GLProtoResult(CODE_SUCCESS, "");
    public static final GLProtoResult UNKNOWN = new GLProtoResult(CODE_UNKNOWN, "");

    /**
     * Maps the error reason onto a code: timeout gives 444, network gives 400, and any other
     * reason gives -1. A null argument throws NullPointerException at getReason().
     */
    public GLProtoResult(GLCommError commError) {
        this.commError = commError;
        if (commError.getReason() == GLCommError.Reason.timeout) {
            code = CODE_TIMEOUT;
        } else if (commError.getReason() == GLCommError.Reason.network) {
            code = CODE_NETWORK;
        } else {
            code = CODE_UNKNOWN;
        }

        message = "";
    }

    public GLProtoResult(int code, String message) {
        this.commError = null;
        this.code = code;
        this.message = message;
    }

    /**
     * 构造函数
     *
     * @param rootJson 接口返回的Json数据
     */
    public GLProtoResult(JSONObject rootJson) {
        // A null root is recorded as an unspecific error with code -1, so isSuccess() and
        // isNerWorkFail() are both false.
        if (rootJson == null) {
            commError = new GLCommError();
            code = CODE_UNKNOWN;
            message = "";
            return;
        } else {
            commError = null;
        }
        // parse code
        if (rootJson.has("code")) {
            // A "code" that is present but unreadable as an int is logged and leaves -1. For
            // example, {"code":200,"errmsg":"ok"} succeeds with message "ok", while {"code":"x"}
            // yields -1 and an empty message.
            int tmpCode = CODE_UNKNOWN;
            try {
                tmpCode = rootJson.getInt("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            code = tmpCode == -1 ? CODE_UNKNOWN : tmpCode;
        } else {
            code = CODE_UNKNOWN;
        }

        if (rootJson.has("errmsg")) {
            String msg = null;
            try {
                msg = rootJson.getString("errmsg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            message = msg == null ? "" : msg;
        } else {
            message = "";
        }
    }

    public final GLCommError getCommError() {
        return commError;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public final boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        if (commError != null) {
            return commError.toString();
        } else {
            return code + "/" + message;
        }
    }

    /**
     * True only when the stored error has the network reason; a timeout error (code 444) or a
     * parsed failure code gives false.
     */
    public boolean isNerWorkFail() {
        return getCommError() != null && getCommError().getReason() != null && getCommError().getReason() == GLCommError.Reason.network;
    }
}
