/*
 * Hands one value from a producer thread to a waiting thread through a shared mutex and a small
 * state field. setResult stores content, marks the result INITIALIZED and notifies only if a
 * waiter has already registered. await returns at once if the state is past IDLE; otherwise it
 * marks itself WAITING and blocks on the mutex until notified, timed out or interrupted.
 */
package com.netease.ntunisdk.aas.wigdet;

public final class BlockingResult<Result> {
    private static final int IDLE = 0;
    private static final int WAITING = 1;
    private static final int INITIALIZED = 2;
    private static final int INTERRUPTED = 3;

    private static final long DEFAULT_TIMEOUT_MS = 300000;

    private final Object mutex = new Object();
    public Result content = null;
    private int state = IDLE;
    private long timeoutMilliSec = 0;

    public BlockingResult<Result> withDefaultTimeout() {
        this.timeoutMilliSec = DEFAULT_TIMEOUT_MS;
        return this;
    }

    public void setResult(Result result) {
        boolean needNotify;
        synchronized (mutex) {
            needNotify = (WAITING == state);
            this.content = result;
            state = INITIALIZED;
            if (needNotify) {
                mutex.notify();
            }
        }
    }

    public void await() {
        synchronized (mutex) {
            if (state > IDLE) {// 有可能在调用await方法前，就初始化了值，直接返回
                return;
            }
            state = WAITING;
            try {
                // With the timeout left at its initial 0, wait(0) blocks until notified.
                // withDefaultTimeout caps the wait at 300000 ms, five minutes, after which state
                // still becomes INITIALIZED, so content may be null.
                if (timeoutMilliSec >= 0) {
                    mutex.wait(timeoutMilliSec);
                } else {
                    mutex.wait();
                }
                state = INITIALIZED;
            } catch (InterruptedException e) {
                state = INTERRUPTED;
                AasLog.logException(e);
                Thread.currentThread().interrupt();
            }
        }
    }
}
