package com.draletro.impl.ping;

import java.net.InetAddress;

public final class PingSession {
    public InetAddress address;
    public final PingOptions options = new PingOptions();
    public String host = null;
    /**
     * Positive values give the number of pings; 0 pings until cancelled is set.
     */
    public int count = 1;
    /**
     * Read by PingThread after each reply; PingThread clears it when it starts.
     */
    public boolean cancelled = false;

    /**
     * All times passed to these callbacks are in milliseconds.
     */
    public interface PingListener {
        /**
         * 结果回调
         *
         * @param stats 统计结果
         * @param maxJitter 最大抖动(ms)
         */
        void finished(PingStats stats, float maxJitter);
        /**
         * 实时统计PING回调
         *
         * @param pingResult ping会话结果
         * @param currentMaxJitter 计算出的当前累计最大抖动(ms)
         */
        void onResponse(PingResult pingResult, float currentMaxJitter);

        /**
         * 错误回调
         *
         * @param exception 错误异常对象
         */
        void onError(Exception exception);
    }
}
