package com.netease.cc.common.tcp.event;

/**
 * tcp 连接心跳 事件
 */
public class TcpHeartBeatEvent {
}
