/*
 * Observes sent and received message headers and takes a server host and port.
 */
package com.netease.cc.common.tcp.stetho;

import com.netease.cc.common.tcp.MessageHeader;

public interface TcpInject {
    void send(MessageHeader header);
    void receive(MessageHeader header);
    void setServer(String host, int port);
}
