package com.netease.ntunisdk.aas;

// GameEventType 表明事件类型，包括INIT等枚举
public enum GameEventType {
    /**
     * The order of these constants matters if anything relies on ordinal() or the list position.
     */
    INIT, //初始化
    CHECK_ENTER, //进入检测
    CHECK_QUERY, //查询检测
    ENTER, //进入
    TIMING, //计时
    QUIT, //退出
    QUERY, //查询
    IS_NEED_REALNAME, //是否需要实名认证
}
