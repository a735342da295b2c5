/*
 * Holds string keys for URL paths and link schemes, and the request codes used for web uploads, in
 * one place.
 */
package com.netease.glfacedetect.web;

/**
 * WebView常量区
 */
public class WebViewConstants {
    public static final String URL_PATH_LOGIN = "login";
    public static final String URL_PATH_USER = "user";
    public static final String URL_PATH_DETAIL = "detail";
    public static final String URL_PATH_TOPIC = "topic";
    public static final String URL_PATH_OPEN_GAME = "opengame";//唤起游戏
    public static final String URL_PATH_ROLE_BINDING = "rolebinding";//角色绑定
    public static final String URL_PATH_CHATGROUPLIST = "chatGroupList";//游戏内关联群


    //请求码
    public static final int REQUEST_CODE_ALBUM = 0x01;
    /**
     * 1 and 2 match the album and camera request codes that GLWebChromeClient passes to
     * startActivityForResult; change both together.
     */
    public static final int REQUEST_CODE_CAMERA = 0x02;
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 0x03;

    public static final String URL_APP_LINK = "applinks";

    /**
     * 内部协议格式
     */
    public static final String URL_INTERCEPT_PROTO = "neteasegodlike://";
    /**
     * Both scheme prefixes include the :// separator.
     */
    public static final String URL_INTERCEPT_PROTO_NEW = "neteasegl://";
}
