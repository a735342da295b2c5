/*
 * Handles TCP requests that got no reply in time. On the first timeout it lazily parses a sid-cid
 * blacklist from online config into the shared static list. Each timeout is reported to
 * CrashReporter only when its pair is not blacklisted and the client is connected. After that, a
 * TCPTimeoutEvent is always posted on the default EventBus and the timer for that pair is
 * cancelled. start and cancelTcpTimeoutAlarm only delegate to TcpConnectTimeout.
 */
package com.netease.cc.common.tcp;

import android.content.Context;

import meltefen.CrashReporter;
import meltefen.StringUtil;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TcpConnectTimeoutHelper {

    public static List<String> blackTimeOut = new ArrayList<String>();

    public static boolean isInitBlackTcpTimeOut = false;

    //取消超时闹钟
    public static void cancelTcpTimeoutAlarm(int sid, int cid, Context context) {
        TcpConnectTimeout.cancel(context, sid, cid);
    }

    public static void initBlackTcpTimeOut() {
        try {
            String blackJson = OnlineAppConfig.getDBValue("tcp_time_out_black", "");
            // The config value is a comma-separated list of sid-cid pairs; an empty value splits
            // to one empty item, which has no dash and so adds nothing.
            String[] blackItems = blackJson.split(",");
            for (String item : blackItems) {
                String[] items = item.split("-");
                if (items.length == 2) {
                    // Each number is wrapped to a signed 16-bit value, so 32780 is stored as
                    // -32756; the lookup key in reportAndSendTcpRequestTimeout is built from the
                    // raw ints, so it matches only when they carry the same signed values.
                    String key = (int) (short) StringUtil.parseIntSafe(items[0]) + "-" + (int) (short) StringUtil.parseIntSafe(items[1]);
                    blackTimeOut.add(key);
                }
            }
        } catch (Exception e) {
            CLog.w(TcpConnectTimeoutHelper.class.getSimpleName(), "黑名单", e);
        }
    }

    public static void reportAndSendTcpRequestTimeout(Context context, int sid, int cid, String serialNunber, int retryCount, JsonData data) {
        if (!isInitBlackTcpTimeOut) {
            // The flag is set before loading, so this path reads the blacklist at most once.
            isInitBlackTcpTimeOut = true;
            initBlackTcpTimeOut();
        }
        String key = sid + "-" + cid;
        if (!blackTimeOut.contains(key) && TCPClient.getInstance().isConnected()) {
            CrashReporter.reportTcpTimeout(context, sid, cid, serialNunber, retryCount);
        }
        // 发出消息指定是哪个消息超时
        sendTcpTimeoutEvent(sid, cid, data);
        // 停止定时器
        TcpConnectTimeout.cancel(context, sid, cid);

    }

    public static void sendTcpTimeoutEvent(int sid, int cid, JsonData jsonData) {
        TCPTimeoutEvent tcpTimeOutEvent = new TCPTimeoutEvent();
        tcpTimeOutEvent.sid = sid;
        tcpTimeOutEvent.cid = cid;
        tcpTimeOutEvent.jsonData = jsonData;
        // 发出消息指定是哪个消息超时
        EventBus.getDefault().post(tcpTimeOutEvent);
    }

    public static void start(int sid, int cid, Context context, JsonData data) {
        TcpConnectTimeout.start(context, sid, cid, data.toString());
    }
}
