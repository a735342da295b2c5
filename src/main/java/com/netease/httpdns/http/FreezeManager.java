/*
 * Tracks HttpDns request errors and decides when to downgrade or freeze requests. judgeFreeze
 * keeps at most one earlier error timestamp. A second error less than ERROR_GAP_TIME after it
 * either sets the downgrade flag or starts a freeze, depending on the error type, and then clears
 * the record. isHttpDnsFrozen reports true for FREEZE_TIME ms after a freeze starts. initFreeze
 * and initTriggeredFreezeTime reset that state. Every public method that reads or changes state is
 * synchronized on the single shared instance.
 */
package com.netease.httpdns.http;

import com.netease.httpdns.log.DNSLog;

import java.util.LinkedList;
import java.util.List;

/**
 * HttpDns服务请求 - 熔断处理
 */
public class FreezeManager {

    private static final long ERROR_GAP_TIME = 1000; // 每次错误的时间间隔必须小于1秒
    private static final long FREEZE_TIME = 20000; // 熔断时间
    /**
     * Means no freeze is active. isHttpDnsFrozen treats this value as not frozen, whatever the
     * current time is.
     */
    private static final long DEFAULT_TIME = -1L; // 默认的初始化时间，没有发生任何错误

    private static final int MAX_ERROR_TIME = 2; // 最大错误次数

    public static final int ERROR_TYPE_DOWNGRADE = 100; // 降级处理
    public static final int ERROR_TYPE_FREEZE = 101; // 熔断处理

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private volatile static FreezeManager instance = null;

    private long triggeredFreezeTime = DEFAULT_TIME; // 记录触发熔断的时间, 默认值-1
    private boolean isDowngrade = false; // 降级处理

    private List<Long> mErrorList = new LinkedList<>(); // 时间戳记录列表

    private FreezeManager() {}

    public static FreezeManager getInstance() {
        if (instance == null) {
            synchronized (FreezeManager.class) {
                if (instance == null) {
                    instance = new FreezeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断HttpDns是否熔断
     */
    public synchronized boolean isHttpDnsFrozen() {
        long currentTime = System.currentTimeMillis();
        // 只有触发熔断才会有时间，并且保持20秒的熔断时间
        if (triggeredFreezeTime != DEFAULT_TIME && (currentTime - triggeredFreezeTime < FREEZE_TIME)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否需要熔断
     * @param currentTime 当前时间戳
     */
    public synchronized void judgeFreeze(long currentTime, int errorType) {
        // The list is created with the object and never reassigned, so this guard only matters if
        // that changes.
        if (mErrorList == null) {
            return;
        }

        // 没有记录时先记录一个
        if (mErrorList.size() < 1) {
            mErrorList.add(currentTime);
            return;
        }
        // The list never holds more than one entry, because each branch below either clears it or
        // swaps its only element.
        long lastTime = mErrorList.get(0);

        // For example, errors at 1000 and 1500 ms are 500 ms apart and trigger handling. Errors at
        // 1000 and 2500 ms just replace the stored time with 2500.
        if (currentTime - lastTime < ERROR_GAP_TIME) { // 小于1秒
            if (errorType == ERROR_TYPE_DOWNGRADE) {
                setDowngrade(true);
                DNSLog.d("trigger downgrade:ipv6 --> ipv4");
            } else if (errorType == ERROR_TYPE_FREEZE) {
                setTriggeredFreezeTime(currentTime);
                // A freeze also cancels any earlier downgrade, so the two states are not active
                // together after a freeze.
                setDowngrade(false);
                DNSLog.d("trigger freeze:"+FREEZE_TIME+"ms");
            }
            // Clearing the list means the next error starts counting again from zero.
            mErrorList.clear();
        } else { // 大于1秒，就重新记录
            mErrorList.remove(0);
            mErrorList.add(currentTime);
        }
    }

    /**
     * 重置触发熔断时间
     */
    public synchronized void initTriggeredFreezeTime() {
        setTriggeredFreezeTime(DEFAULT_TIME);
    }

    private void setTriggeredFreezeTime(long triggeredFreezeTime) {
        this.triggeredFreezeTime = triggeredFreezeTime;
    }

    public synchronized boolean isDowngrade() {
        return isDowngrade;
    }

    private void setDowngrade(boolean downgrade) {
        isDowngrade = downgrade;
    }

    public synchronized void initFreeze() {
        setTriggeredFreezeTime(DEFAULT_TIME);
        setDowngrade(false);
    }
}
