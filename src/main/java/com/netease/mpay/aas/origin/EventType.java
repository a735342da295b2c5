package com.netease.mpay.aas.origin;

/**
 * Kinds of events the anti-addiction client reports.
 */
public enum EventType {

    CHECK, // 启动检测事件

    CHECK_QUERY, // 启动检测查询事件

    ENTER, // 进入事件

    TIMING, // 定时上传事件

    QUIT, // 退出事件

    QUERY // 查询事件
}
