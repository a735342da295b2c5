/*
 * Carries a single connection state value set once at construction.
 */
package com.netease.cc.common.tcp.event;

public class TCPConnectEvent {
    public  int state;
    public TCPConnectEvent(int state) {
        this.state = state;
    }
}
