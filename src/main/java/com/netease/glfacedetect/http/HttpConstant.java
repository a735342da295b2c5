/*
 * Holds the server result codes and builds endpoint URLs by joining a host with fixed paths. The
 * host is chosen from the static DEBUG flag on every getter call, so setDebug affects only URLs
 * requested after it. The log URL is fixed and ignores the flag.
 */
package com.netease.glfacedetect.http;

/**
 * Http 服务配置项
 *
 */
public class HttpConstant {

    public static final int CODE_FORBIDDEN_OPERATION = 804;//非法操作
    public static final int CODE_QPS_LIMIT = 906;//qps超限
    public static final int CODE_FREQUENTLY = 806;//api调用超出频率
    public static final int CODE_VALIDATE_TIME_OVER_LIMIT = 925;//活体时间过长失败
    public static final int CODE_SERVICE_DISABLE = 819;//服务不可用

    /**
     * 隐私协议url
     */
    public static final String URL_PRIVACY_AGREEMENT = "https://privacy.sdk-vendor.example/face-privacy-policy.html";
    private static final String URL_HOST_RELEASE = "https://certification.sdk-vendor.example";
    private static final String URL_HOST_DEBUG = "https://certification-dev.sdk-vendor.example";
    private static final String URL_LOG = "https://log.sdk-vendor.example";
    private static final String URL_INIT = "/v1/certification/sdk/slim/bio-detect/init";
    private static final String URL_CHECK = "/v1/certification/sdk/slim/bio-detect/check";
    private static final String URL_VALIDATE = "/v1/certification/sdk/slim/face-recognition/face-validate";
    private static final String URL_NOS_TOKEN = "/v1/certification/sdk/slim/nos/awarded";
    private static final String URL_REAL_NAME = "/v1/certification/sdk/slim/real-name/info";
    private static final String URL_PROCEDURE_CHECK = "/v1/certification/sdk/slim/procedure/check";
    /**
     * Read by getUrlPrefix on each call; its default false selects the release host.
     */
    public static boolean DEBUG;

    public static String getUrlRealName() {
        return getUrlPrefix() + URL_REAL_NAME;
    }

    public static String getUrlProcedureCheck() {
        return getUrlPrefix() + URL_PROCEDURE_CHECK;
    }

    /**
     * Every getter except getUrlLog goes through here, so the debug and release host switch
     * applies to all service paths at once.
     */
    private static String getUrlPrefix() {
        return DEBUG ? URL_HOST_DEBUG : URL_HOST_RELEASE;
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static String getUrlInit() {
        return getUrlPrefix() + URL_INIT;
    }

    public static String getUrlCheck() {
        return getUrlPrefix() + URL_CHECK;
    }

    public static String getUrlValidate() {
        return getUrlPrefix() + URL_VALIDATE;
    }

    public static String getUrlNosToken() {
        return getUrlPrefix() + URL_NOS_TOKEN;
    }


    /**
     * Returns a complete URL with no prefix, unlike the other getters.
     */
    public static String getUrlLog() {
        return URL_LOG;
    }
}
