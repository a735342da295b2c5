/*
 * Hands out serial numbers cycling through 1..65535 for concurrent callers.
 */
package com.netease.cc.common.tcp.helper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tcp Counter 上下文
 */
public class ThreadSafeCounter {

    public static final AtomicInteger counterVal = new AtomicInteger(1);

    public static int next() {
        int current;
        int next;
        do {
            // Returns the old value and stores its successor, wrapping 65535 to 1. A failed
            // compareAndSet means another thread moved the counter first, so the loop retries.
            current = counterVal.get();
            next = current + 1;
            next = next % 65536;

            if (next == 0) {
                next = 1;
            }
        } while (!counterVal.compareAndSet(current, next));
        return current;
    }


}
