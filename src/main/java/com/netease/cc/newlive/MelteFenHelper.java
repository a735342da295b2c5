package com.netease.cc.newlive;

public class MelteFenHelper {
    /**
     * 判断底层回调是否为对应的error
     *
     * @param code 错误码
     * @return true 为error
     */
    public static boolean isLiveError(int code) {
        // Bounds are exclusive, so an error code lies in -4899..-4001. For example -4000 and -4900
        // both give false.
        return code > -4900 && code < -4000;
    }

    /**
     * 判断是否为对应的live event
     *
     * @param code 事件码
     * @return true为event
     */
    public static boolean isLiveEvent(int code) {
        // Bounds are exclusive, so an event lies in 1001..1099.
        return code > 1000 && code < 1100;
    }

}
