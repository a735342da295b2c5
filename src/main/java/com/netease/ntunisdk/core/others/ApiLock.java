/*
 * Throttles repeated calls per method name. A process-wide singleton records when each key last
 * got through, and lock() reports true while another call for the same key arrives within 1000 ms
 * of that time.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class ApiLock {
    private HashMap<String, Long> lockTimes = new HashMap<>();

    private static ApiLock instance = null;

    private static synchronized ApiLock getInstance() {
        if(instance == null) {
            instance = new ApiLock();
        }
        return instance;
    }

    public static void clear() {
        getInstance().iClear();
    }

    /**
     * Keys by the simple method name of whoever called lock(), taken from stack frame 1. If that
     * lookup throws, the key stays null and the call is never throttled.
     */
    public static boolean lock() {
        String caller = null;
        try {
            caller = new Exception().getStackTrace()[1].getMethodName();
        } catch (Throwable ignored) {
        }
        return getInstance().lock(caller);
    }

    private ApiLock() {
    }

    public synchronized void iClear() {
        if(lockTimes != null) {
            lockTimes.clear();
        } else {
            lockTimes = new HashMap<>();
        }
    }

    public synchronized boolean lock(String funcName) {
        if(TextUtils.isEmpty(funcName)) {
            return false;
        }
        Long last = lockTimes.get(funcName);
        final int MAGIC = 1000;
        boolean locked = last != null && SystemClock.elapsedRealtime() - last < MAGIC;
        if(locked) {
        } else {
            lockTimes.put(funcName, SystemClock.elapsedRealtime());
        }
        return locked;
    }
}
