/*
 * Integer codes for connection session events, numbered from 2001 upward.
 */
package com.netease.cc.newlive;

public class AccessEvent {
    public static final int ACCESS_EVENT_CONNECTED = 2001; ///< 连接服务器成功
    public static final int ACCESS_EVENT_DISCONNECTED = 2002; ///< 会话中断
    public static final int ACCESS_EVENT_VERIFY_FAILURE = 2003; ///< 验证失败
    public static final int ACCESS_EVENT_PROXY_FAILURE = 2004;
}
