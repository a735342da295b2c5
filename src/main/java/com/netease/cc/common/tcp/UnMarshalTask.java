/*
 * Decodes one received TCP message and dispatches it. It is a Runnable that is also Comparable, so
 * a sorted task queue runs higher-priority messages first. The constructor stores the client, the
 * header object and the raw buffer. run unmarshals the buffer into the header, then hands sid, cid
 * and data to the client's dispatch and then to the optional inject hook.
 */
package com.netease.cc.common.tcp;

import meltefen.AppContextHolder;
import meltefen.CrashReporter;

import com.netease.cc.common.log.Log;

import java.nio.ByteBuffer;

public class UnMarshalTask implements Runnable, Comparable {
    public static final int HIGH_PRIORITY = 1;
    public static final int NORM_PRIORITY = 0;
    public static final int LOW_PRIORITY = -1;

    public TCPClient client;
    public MessageHeader msg;
    public ByteBuffer buffer;
    public int priority;

    public UnMarshalTask(TCPClient client, MessageHeader msg, ByteBuffer buffer, int priority) {
        this.client = client;
        this.msg = msg;
        this.buffer = buffer;
        this.priority = priority;
    }

    /**
     * Higher priority sorts first: HIGH (1) against NORM (0) gives -1. Any other pair of tasks,
     * equal priorities included, gives 1, so two tasks never compare as equal; a non-task object
     * gives 0.
     */
    public int compareTo(Object object) {
        if (object instanceof UnMarshalTask) {
            UnMarshalTask task = (UnMarshalTask) object;
            if (this.priority > task.priority) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    public void run() {
        try {
            msg.unMarshal(buffer);
            if (msg.mSid == 8193) {
                Log.i("CCPay",
                        String.format("recv pay data sid %s, cid %s, data %s", msg.mSid,
                                msg.mCid, msg.mData), true);
            }
            client.dispatch(msg.mSid, msg.mCid, msg.mData);
            if (client.getTcpInject() != null) {
                client.getTcpInject().receive(msg);
            }
        } catch (Throwable th) {
            Log.e("TCP", "tcp_unmarshal_dispatch_error", th, true);
            if (msg != null) {
                String tcpIp = TCPClient.getInstance(AppContextHolder.getApplication()).getIp();
                int tcpPort = TCPClient.getInstance(AppContextHolder.getApplication()).getPort();
                CrashReporter.reportTcpError(AppContextHolder.getApplication(), "tcp_unmarshal_dispatch_error", msg.mSid,
                        msg.mCid, msg.mComposite, tcpIp, tcpPort, android.util.Log.getStackTraceString(th));
            }
        }
    }

}
