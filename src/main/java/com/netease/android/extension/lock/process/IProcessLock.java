package com.netease.android.extension.lock.process;

import java.io.IOException;

/**
 * A lock held by at most one process at a time.
 */
public interface IProcessLock {
    boolean tryLock() throws IOException;

    /** Takes the lock and gives it back by itself after TTL milliseconds. */
    boolean tryLockAutoRelease(int TTL) throws IOException;

    /** Tries until the lock is had or timeMS milliseconds have passed. */
    boolean spinLock(int timeMS) throws IOException;

    boolean spinLock() throws IOException;

    boolean release();
}
