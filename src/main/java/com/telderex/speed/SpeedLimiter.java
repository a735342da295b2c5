/*
 * Throttles a receive loop by sleeping inside adjustSpeed after each read, so that bytes counted
 * in a window of about one second stay under limitKbps kilobytes per second.
 */
package com.telderex.speed;

import com.ralmevex.common.utils.LogUtil;

/**
 * 根据速度计算时间，判断是否需要sleep
 * <p>
 * 限速单位为 KB/s，小于0不限速，等于0时暂停
 */
public class SpeedLimiter {
    /**
     * 本轮统计开始的时间, 这里使用的 System.currentTimeMillis
     */
    public long windowStartMillis;
    /**
     * 本轮累计已接收的字节数
     */
    public int bytesInWindow;
    public int limitKbps;

    public synchronized void adjustSpeed(int realRecvBytes) {
        LogUtil.d("SpeedLimit", "adjustSpeed() " + limitKbps);

        if (limitKbps < 0) {
            return;
        }
        if (limitKbps == 0) {
            //stop
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }

        // 判断速度
        long now = System.currentTimeMillis();
        if (windowStartMillis == 0) {
            windowStartMillis = now;
        }

        // 累加此次已接收的字节数
        bytesInWindow += realRecvBytes;

        // 按限速计算接收这些字节预计花费的毫秒数
        float expectTime = ((float) 1000 / (limitKbps * 1024)) * bytesInWindow;

        // 实际花费的时间
        long cost = now - windowStartMillis;
        // Example: a limit of 100 with 51200 bytes in the window expects 500 ms; if 200 ms have
        // passed, the call sleeps 300 ms.
        int sleepMillis;
        if (cost < expectTime) {
            // 实际花费时间小于预计花费的时间，则休眠等待
            sleepMillis = (int) (expectTime - cost);
        } else {
            sleepMillis = 0;
        }

        // 1秒结算一次。如果超出一秒, 强制清零
        if (cost >= 1000) {
            // After a reset, this call's bytes are not carried into the new window, though the
            // sleep computed from them still applies.
            bytesInWindow = 0;
            windowStartMillis = now;
        }

        // The sleep happens inside the synchronized method, so concurrent callers wait their turn.
        if (sleepMillis > 0) {
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
