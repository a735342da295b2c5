/*
 * Constants shared by the TCP layer: the request timeout, header field indices, parameter key
 * strings, the heartbeat interval and connection-state codes.
 */
package com.netease.cc.common.tcp;

public class TcpConstants {

    /**
     * Not final, so it can be changed at runtime; 10 * 1000 = 10000 ms, ten seconds.
     */
    public static long TCPTIMEOUT = 10 * 1000; //超时时间以毫秒为单位

    public final static int DEFAULT_START_TCP_B_TESTING_TIMEOUT_COUNT = 2;

    public static final int HEADER_WORDLSB = 0;
    public static final int HEADER_WORDMSB = 1;
    public static final int HEADER_DWORDLSB = 2;
    public static final int HEADER_DWORDMSB = 3;
    public static final int HEADER_BYTELSB = 4;
    public static final int HEADER_BYTEMSB = 5;
    public static final int HEADER_EWORDLSB = 6;
    public static final int HEADER_EWORDMSB = 7;
    public static final int HEADER_EDWORDLSB = 8;
    public static final int HEADER_EDWORDMSB = 9;
    public static final int HEADER_EBYTELSB = 10;
    public static final int HEADER_EBYTEMSB = 11;
    public static final int HEADER_DWORDMASK = 12;

    public static final String PARAM_SID = "param_sid";
    public static final String PARAM_CID = "param_cid";
    public static final String PARAM_DATA = "param_data";
    /**
     * 40 * 1000 = 40000 ms, forty seconds between heartbeats.
     */
    public final static int HEARTBEAT_INTERVAL = 40 * 1000;
    public static final String SP = "_";
    public static final String SERIAL_NUMBER = "serial_number";

    /**
     * Connection states run 0 (disconnected), 1 (connecting), 2 (connected).
     */
    public static final int TCPDISCONNECT = 0;
    public static final int TCPCONNECING = 1;
    public static final int TCPCONNECTED = 2;

    public static final short CID_6144_HEART_5 = 5;

}
