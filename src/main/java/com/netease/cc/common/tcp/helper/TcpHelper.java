/*
 * Tracks outstanding TCP requests and broadcast listeners by sid and cid, and routes each incoming
 * packet to them. send() stamps a serial number, registers a TcpInfo and hands the packet to the
 * installed TcpHandler. processTcpRecv() delivers replies to the registered entries, and a Timer
 * thread times out old requests. Handlers run through TcpResponseInvoker on the main or a
 * background thread, and onResponse fires only when serial numbers match. Compound access to
 * mTcpInfoMap is done inside synchronized blocks on the map.
 */
package com.netease.cc.common.tcp.helper;

import android.os.Looper;

import meltefen.CrashReporter;
import meltefen.StringUtils2;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * tcp 序列帮助类
 */
public class TcpHelper {
    public static final boolean DEBUG = false;
    public final static String TAG = "TcpHelper";

    //tcp请求超时 超时时长 ：20s
    public static long TCP_TIME_OUT_DURATION = 20000;
    // 检测时间间隔 ： 2s
    public static long TCP_TIME_OUT_CHECK_INTERVAL = 2000;

    public static String LOG_TAG = "TcpEvent";

    /**
     * One registered request or broadcast listener; each key's list holds these in registration
     * order, which processTcpRecv relies on.
     */
    protected class TcpInfo {
        @Override
        public String toString() {
            return StringUtils2.newBuilder("TcpInfo{sid=").append(sid)
                    .append(", cid=").append(cid)
                    .append(", tag='").append(tag).append('\'')
                    .append(", contextNum=").append(contextNum)
                    .append(", isCompatiNoContext=").append(isCompatiNoContext)
                    .append(", startTime=").append(startTime)
                    .append(", isBroadcast=").append(isBroadcast)
                    .append(", isRunBackground=").append(isRunBackground)
                    .append(", responseHandler=").append(responseHandler)
                    .append('}').toString();
        }

        public short sid, cid;
        public String tag;
        public int contextNum;
        public boolean isCompatiNoContext;//协议是否兼容无上下文
        public long startTime; // 请求的开始时间
        public boolean isBroadcast; // 该协议是否是广播类型 - 没有请求
        public boolean isRunBackground; // 该协议的返回是否需要在背后后台线程执行
        public TcpResponseHandler responseHandler;

        public TcpInfo() {
        }
    }

    /**
     * Transport hook installed with setTcpHandler; innerSend passes isEvent as the opposite of
     * isBroadcast and isWaitResp as true.
     */
    public interface TcpHandler {
        public void send(short rawSid, short rawCid, short sid, short cid, JsonData body, boolean isEvent, boolean isWaitResp);
    }

    /**
     * Maps "tcp_<sid>_<cid>" to that key's entries. Collections.synchronizedMap locks on the map
     * itself, so synchronized(mTcpInfoMap) blocks make multi-step updates atomic against its
     * single calls.
     */
    public final Map<String, List<TcpInfo>> mTcpInfoMap = Collections.synchronizedMap(new HashMap<String, List<TcpInfo>>());
    public TcpResponseInvoker mResponseInvoker = new TcpResponseInvoker();
    public TcpHandler mTcpHandler = null;

    // get KEY
    private String getKey(short sid, short cid) {
        // Uses the signed short values, so sid 41220 appears as -24316; every caller passes
        // shorts, so keys stay consistent.
        return "tcp_" + sid + "_" + cid;
    }


    /**
     * 设置发送Tcp的发送类
     */
    public void setTcpHandler(TcpHandler handler) {
        mTcpHandler = handler;
    }

    public volatile static TcpHelper sInstance = null;

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static TcpHelper getInstance() {
        if (sInstance == null) {
            synchronized (TcpHandler.class) {
                if (sInstance == null) {
                    sInstance = new TcpHelper();
                }
            }
        }
        return sInstance;
    }

    public TcpHelper() {
        if (mTimeoutTimer == null) {
            mTimeoutTimer = new Timer();
            // Each instance starts its own Timer thread that runs checkAllTimeout every
            // TCP_TIME_OUT_CHECK_INTERVAL, the first run after one interval.
            mTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkAllTimeout();
                }
            }, TCP_TIME_OUT_CHECK_INTERVAL, TCP_TIME_OUT_CHECK_INTERVAL);
        }
        assert (Looper.getMainLooper()) == (Looper.myLooper());
    }

    public void cancelAll() {
        synchronized (mTcpInfoMap) {
            CLog.i(TAG, "cancelAll");
            mTcpInfoMap.clear();
        }
    }

    /**
     * sid cid + tag取消
     */
    public void cancelSingleTag(short sid, short cid, String tag) {
        // Removes only the first entry with this tag under the key; tag must not be null.
        synchronized (mTcpInfoMap) {
            List<TcpInfo> infoList = getTcpInfoList(sid, cid);
            if (infoList == null || infoList.isEmpty()) {
                return;
            }
            Iterator<TcpInfo> itor = infoList.iterator();
            while (itor.hasNext()) {
                TcpInfo info = itor.next();
                if (tag.equals(info.tag)) {
                    itor.remove();
                    return;
                }
            }
        }
    }

    public void recvBroadcast(String tag, short sid, short cid, boolean isRunBackground, TcpResponseHandler responseHandler) {
        // Registers a listener without sending anything, since isNeedSend is false. isBroadcast
        // keeps the entry from timing out or being removed by a reply, and isCompatiNoContext true
        // skips the serial check. A null handler registers nothing.
        innerSend(tag, (short) 0, (short) 0, sid, cid, 0, null, isRunBackground, true, true, responseHandler, false);
    }

    public void send(String tag, short rawSid, short rawCid, JsonData body, boolean isRunBackground, boolean isCompatiNoContext, TcpResponseHandler responseHandler) {
        // The serial number is stamped into body before innerSend hands it on; with
        // isCompatiNoContext it is 0 and the body is left as is.
        innerSend(tag, rawSid, rawCid, rawSid, rawCid,
                isCompatiNoContext ? 0 : TcpContextHelper.addContextNum(rawSid, rawCid, body), body,
                isRunBackground, false, isCompatiNoContext, responseHandler, true);
    }

    public void send(String tag, short rawSid, short rawCid, short sid, short cid, JsonData body, boolean isRunBackground, boolean isCompatiNoContext, TcpResponseHandler responseHandler) {
        int contextNo = 0;
        // A body that has a "sid" field and a "data" object gets the serial inside that nested
        // object; any other body gets it at its top level. Either way it is keyed by sid/cid
        // rather than rawSid/rawCid.
        if (body != null && body.mJsonData != null) {
            if (body.mJsonData.has("sid") && body.mJsonData.optJSONObject("data") != null) {
                if (isCompatiNoContext) {
                    contextNo = 0;
                } else {
                    contextNo = TcpContextHelper.addContextNum(sid, cid, body.mJsonData.optJSONObject("data"));
                }
            } else {
                if (isCompatiNoContext) {
                    contextNo = 0;
                } else {
                    contextNo = TcpContextHelper.addContextNum(sid, cid, body);
                }
            }
        } else {
            if (isCompatiNoContext) {
                contextNo = 0;
            } else {
                contextNo = TcpContextHelper.addContextNum(sid, cid, body);
            }
        }

        innerSend(tag, rawSid, rawCid, sid, cid, contextNo, body, isRunBackground, false, isCompatiNoContext, responseHandler, true);
    }

    /**
     * 处理收到的Tcp数据，有回调处理时返回true
     */
    public boolean processTcpRecv(short sid, short channel, JsonData jsonData) {
        // Returns true whenever an entry exists for the key, even if the posted handler later
        // drops the reply for a serial mismatch.
        synchronized (mTcpInfoMap) {
            final List<TcpInfo> infoList = getTcpInfoList(sid, channel);

            if (infoList == null || infoList.isEmpty()) {
                return false;
            }

            List<TcpInfo> deletedInfoList = new ArrayList<>();
            // Broadcast entries ahead of the first request entry are all called and kept. That
            // first request entry is called, removed and ends the loop. E.g. [B1, R1, B2] calls B1
            // and R1 and leaves [B1, B2]; B2 is not called for this packet.
            for (TcpInfo info : infoList) {
                callResponseHandler(info, false, jsonData);
                if (!info.isBroadcast) {
                    deletedInfoList.add(info);
                    break;
                }
            }
            // Removal waits until after the loop, since removing from the list while iterating it
            // would throw ConcurrentModificationException.
            infoList.removeAll(deletedInfoList);
            return true;
        }
    }

    public void register(TcpInfo info) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> infoList = getTcpInfoList(info.sid, info.cid);
            if (infoList == null) {
                String key = getKey(info.sid, info.cid);
                // Lists are created lazily and kept even when later emptied.
                infoList = Collections.synchronizedList(new ArrayList<TcpInfo>());
                mTcpInfoMap.put(key, infoList);
            }
            infoList.add(info);
        }
    }

    public void unregister(TcpInfo info) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> infoList = getTcpInfoList(info.sid, info.cid);
            // TcpInfo keeps Object's identity equals, so only this exact object is removed.
            if (infoList != null && infoList.contains(info)) {
                infoList.remove(info);
            }
        }
    }

    public void cancel(short sid, short channel) {
        synchronized (mTcpInfoMap) {
            // Drops every entry for the key, broadcasts included, without calling any handler.
            String key = getKey(sid, channel);

            if (mTcpInfoMap.containsKey(key)) {
                mTcpInfoMap.remove(key);
            }
        }
    }

    public void cancel(String tag) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> deleted = new ArrayList<>();

            for (List<TcpInfo> infoList : mTcpInfoMap.values()) {
                for (TcpInfo info : infoList) {
                    if (tag.equals(info.tag)) {
                        deleted.add(info);
                    }
                }

                // Emptied lists stay in the map; deleted is reused for each list and cleared after
                // it.
                infoList.removeAll(deleted);
                deleted.clear();
            }
        }
    }

    public List<TcpInfo> getTcpInfoList(short sid, short cid) {
        // Takes no lock of its own; every caller here holds mTcpInfoMap's lock, which keeps
        // containsKey and get consistent.
        String key = getKey(sid, cid);

        if (mTcpInfoMap.containsKey(key)) {
            return mTcpInfoMap.get(key);
        }
        return null;
    }

    private boolean isTimeout(TcpInfo info) {
        // Broadcast listeners never time out. A request times out once TCP_TIME_OUT_DURATION ms
        // have passed, e.g. started at 1000 and checked at 21000 gives 20000 >= 20000.
        if (info.isBroadcast) {
            return false;
        }
        boolean timeOut = false;
        timeOut = (System.currentTimeMillis() - info.startTime) >= TCP_TIME_OUT_DURATION;
        return timeOut;
    }

    //启动每隔两秒探测 看看是否超过20s
    public Timer mTimeoutTimer = null;

    private void checkAllTimeout() {
        // Runs on the Timer thread. Timed-out entries are gathered first and handled after the
        // walk, because unregister changes the lists being iterated. With checks every 2 s,
        // onTimeout is posted between 20 s and about 22 s after sending.
        synchronized (mTcpInfoMap) {
            List<TcpInfo> timeoutInfoList = new ArrayList<>();
            for (List<TcpInfo> infoList : mTcpInfoMap.values()) {
                for (TcpInfo info : infoList) {
                    if (isTimeout(info)) {
                        timeoutInfoList.add(info);//收集超时的请求
                    }
                }
            }
            for (final TcpInfo info : timeoutInfoList) {
                info.startTime = 0;
                // Posted with isTimeout true, so onTimeout runs on the entry's chosen thread
                // without any serial check.
                callResponseHandler(info, true, null);
                // 避免重复调用，放在后面做
                unregister(info);
            }
        }
    }

    /**
     * 发送tcp请求并注册回调
     */
    private void innerSend(final String tag, final short rawSid, final short rawCid, final short sid, final short cid, final int contextNum, JsonData body, boolean isRunBackground, boolean isBroadcast, boolean isCompatiNoContext, TcpResponseHandler responseHandler, boolean isNeedSend) {

        final TcpInfo info = new TcpInfo();
        info.tag = tag;
        // The entry records sid/cid, not rawSid/rawCid, so replies must arrive under sid/cid to be
        // matched.
        info.sid = sid;
        info.cid = cid;
        info.contextNum = contextNum;
        info.isCompatiNoContext = isCompatiNoContext;
        info.isRunBackground = isRunBackground;
        info.responseHandler = responseHandler;
        info.startTime = System.currentTimeMillis();
        info.isBroadcast = isBroadcast;//发送的类型

        // Without a handler nothing is registered, so replies and timeouts for this send are
        // dropped. The handler is in place before the request goes out, so a fast reply finds it.
        if (responseHandler != null) {
            register(info);
        }
        if (mTcpHandler != null && isNeedSend) {
            // Sent even when no handler was registered.
            mTcpHandler.send(rawSid, rawCid, sid, cid, body, !isBroadcast, true);
        }
    }

    /**
     * hand tcp响应
     */
    private void callResponseHandler(final TcpInfo info, final boolean isTimeout, final JsonData responseData) {
        // The background HandlerThread is used when isRunBackground is set, otherwise the main
        // thread. The callback runs later, after processTcpRecv has already removed the entry.
        mResponseInvoker.post(info.isRunBackground, new Runnable() {
            @Override
            public void run() {
                try {
                    if (info.responseHandler != null) {
                        if (isTimeout) {
                            info.responseHandler.onTimeout(info.tag, info.sid, info.cid);
                        } else {
                            if (info.isCompatiNoContext) {
                                info.responseHandler.onResponse(info.tag, info.sid, info.cid, responseData);
                            } else {
                                // A missing reply serial reads as 0 here. contextNum 5 with reply
                                // serial 5 is delivered, serial 7 is dropped silently, and no
                                // serial fails here and is reported below. An exempt request with
                                // contextNum 0 accepts a reply that has no serial.
                                if (info.contextNum == TcpContextHelper.getContextNum(responseData, 0)) {
                                    info.responseHandler.onResponse(info.tag, info.sid, info.cid, responseData);
                                } else {
                                    // Only a reply carrying no serial_number is reported; a
                                    // mismatched one is simply ignored.
                                    if (TcpContextHelper.getContextNum(responseData, -1) == -1) {
                                        checkErrorReport(info.sid, info.cid);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the handler are logged with the entry instead of reaching
                    // the Looper thread.
                    Log.e(LOG_TAG, e.toString() + " info:" + info.toString(), true);
                }
            }
        });
    }

    public void checkErrorReport(short sid, short cid) {
        // sid 8193 is skipped; it is also in TcpContextHelper.NO_CONTEXT_SID.
        if (sid != 8193) {
            CrashReporter.reportError(sid, cid);
            Log.d("TAG_TCP_WITH_CONTEXT", "checkErrorReport :" + toString(), false);
        }
    }

}
