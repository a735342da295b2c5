/*
 * Error codes for third-party login failures, each an offset from BASE so that every channel owns
 * its own block of a hundred; WX_NOT_INSTALLED, for example, is 3400, and changing BASE shifts
 * them all.
 */
package com.netease.oauth.expose;

public interface ThirdError {

    int BASE = 3000;

    int WX_NOT_INSTALLED = BASE + 400;
    int WX_RESPONSE_INVALID = BASE + 409;
    int WX_TOKEN_INVALID = BASE + 410;
    int WX_TASK_ERROR = BASE + 411;
    int WX_GET_ACCESS_TOKEN_FAILED = BASE + 412;

    int QQ_SESSION_INVALID = BASE + 300;
    int QQ_TOKEN_INVALID = BASE + 301;
    int QQ_CANCELED = BASE + 302;

    int WEIBO_INNER_ERROR = BASE + 500;
    int WEIBO_TOKEN_INVALID = BASE + 501;
    int WEIBO_CANCELED = BASE + 502;
    int WEIBO_INIT_FAILURE = BASE + 503;

    int ALIPAY_RESULT_ERROR = BASE + 601;
}
