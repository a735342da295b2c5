/*
 * Bridges the native socket library and TCPClient. Native methods carry connect, disconnect, send
 * and key calls down. The public Java methods are the upcalls for received data and status
 * changes, and each forwards to the client set by setTCPClient. TCPClient sets ip and port before
 * connecting and reads them back for logs and reports.
 */
package com.netease.cc.common.tcp;

import meltefen.CrashReporter;
import meltefen.AppContextHolder;
import meltefen.NamedThreadFactory;

import com.netease.cc.common.log.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TCPNativeInterface {

    public String ip;
    public int port;

    public TCPClient client;

    public ThreadPoolExecutor singleThreadExecutor;

    // native层收到消息的回调，消息头在当前线程解析，消息体放到单线程池中解析
    public void handleMessage(byte[] buff, int buffLen) {
        // The body executor is built lazily on the first message and rebuilt if shut down; header
        // parsing and the reply's timeout cancel happen on the calling thread first.
        if (singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            singleThreadExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>(),
                    new NamedThreadFactory(TCPNativeInterface.class.getSimpleName()),
                    new ThreadPoolExecutor.AbortPolicy());
        }

        MessageHeader msgHeader = new MessageHeader();
        try {
            //解析Header
            ByteBuffer msgBuf = msgHeader.unMarshalHeader(buff);

            // 取消定时器
            TcpConnectTimeoutHelper.cancelTcpTimeoutAlarm(msgHeader.mSid, msgHeader.mCid, AppContextHolder.getApplication());

            // TCPClient.getPriority returns 0, so every task enters the priority queue with the
            // same priority.
            int priority = client.getPriority(msgHeader.mSid, msgHeader.mCid);

            //解析消息体
            singleThreadExecutor.execute(new UnMarshalTask(client, msgHeader, msgBuf, priority));
        } catch (Throwable e) {
            // A failure in header parsing or queuing is logged and reported with the header fields
            // as they stand at that point.
            Log.e("TCP", "tcp_handle_msg_error", e, true);
            String host = TCPClient.getInstance(AppContextHolder.getApplication()).getIp();
            int port = TCPClient.getInstance(AppContextHolder.getApplication()).getPort();
            CrashReporter.reportTcpError(AppContextHolder.getApplication(), "tcp_handle_msg_error", msgHeader.mSid, msgHeader.mCid, msgHeader.mComposite, host, port, android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Returns true only when the header is 6144/105 and its key field was applied; other messages
     * and any error give false.
     */
    public boolean handleRc4KeyMessage(byte[] buff, int buffLen) {
        Log.i("TAG_CONNECT", "handleRc4KeyMessage", true);
        MessageHeader msgHeader = new MessageHeader();
        try {
            ByteBuffer msgBuf = msgHeader.unMarshalHeader(buff);
            if (msgHeader.mSid == 6144 && msgHeader.mCid == 105) {
                msgHeader.unMarshal(msgBuf);
                String rc4Key = msgHeader.mData.mJsonData.optString("key");
                client.setRc4Key(rc4Key);
                Log.i("TAG_CONNECT", "handleRc4KeyMessage suc", true);
                return true;
            }
        } catch (Throwable e) {
            Log.e("TAG_CONNECT", "handleRc4KeyMessage error ", e, true);
        }
        return false;
    }

    /**
     * Relays native status codes unchanged to TCPClient.tcpConnectStatusChange.
     */
    public void onStatusChange(int statusCode, int what, int handle) {
        client.tcpConnectStatusChange(statusCode, what, handle);
    }

    public void setTCPClient(TCPClient client) {
        this.client = client;
    }

    // JNI方法，底层socket的接口处理
    public native void connect(String ip, int port, int handle);

    // JNI方法
    public native void disconnect();

    // JNI方法
    public native void send(byte[] msg, int msglen);

    public native boolean isConnected();

    public native void setRc4Key(byte[] key, int length);
}
