/*
 * Implements a named lock shared across processes by binding a LocalServerSocket to the lock name,
 * which succeeds only while no other socket holds that name. This instance holds the lock exactly
 * while server is non-null, and release closes and clears it. The spin variants retry tryLock
 * every 10 ms, and tryLockAutoRelease adds a timer that releases after TTL milliseconds.
 */
package com.netease.android.extension.lock.process;

import android.net.LocalServerSocket;
import android.util.Log;

import com.netease.android.extension.util.ELog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Timer;
import java.util.TimerTask;

public class SocketProcessLock implements IProcessLock {

    private static final String TAG = SocketProcessLock.class.getSimpleName();

    private final String name;
    /**
     * Guarded by this instance's monitor; non-null only between a successful bind and a successful
     * close.
     */
    private LocalServerSocket server;

    public SocketProcessLock(String name) {
        this.name = name;
        if (ELog.showLog()) {
            ELog.i("[SocketProcessLock]constructor, name: " + name);
        }
    }

    @Override
    public final synchronized boolean tryLock() throws IOException {
        if (server == null) {
            try {
                server = new LocalServerSocket(name);
                return true;
            } catch (IOException e) {
                String msg = e.getMessage();
                // A name already bound elsewhere means another holder and yields false; any other
                // IOException propagates to the caller.
                if (!(msg != null && msg.contains("Address already in use"))) {
                    throw e;
                }
            }
        } else {
            // A second lock attempt from the same instance does not nest and returns false.
            Log.w(TAG, "tryLock but has locked");
        }
        return false;
    }

    @Override
    public boolean tryLockAutoRelease(int TTL) throws IOException {
        if (tryLock()) {
            final LocalServerSocket locked;
            synchronized (this) {
                locked = server;
            }
            // 启动定时器，在TTL毫秒后自动释放锁
            final Timer timer = new Timer(true);
            // The timer thread is a daemon and is cancelled after its single run.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SocketProcessLock.this) {
                        // Releases only the socket this call acquired, so a lock released and
                        // re-taken before TTL elapses stays held.
                        if (server == locked) {
                            release();
                        }
                    }
                    timer.cancel();
                }
            }, TTL);
            return true;
        }
        return false;
    }

    @Override
    public final synchronized boolean spinLock(int timeMS) throws IOException {
        // The monitor stays held while sleeping, so release from another thread waits until this
        // returns.
        long startTime = System.currentTimeMillis();
        long deadline = startTime + timeMS;
        // The deadline is inclusive, so with timeMS 0 one attempt is still made.
        while (System.currentTimeMillis() <= deadline) {
            if (tryLock()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    @Override
    public final synchronized boolean spinLock() throws IOException {
        // Never gives up; returns only after acquiring, or throws on an unexpected IOException or interrupt.
        while (true) {
            if (tryLock()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("spinLock interrupted");
            }
        }
    }

    @Override
    public final synchronized boolean release() {
        if (server != null) {
            try {
                // If close throws, server stays set and false is returned.
                server.close();
                server = null;
                return true;
            } catch (IOException ignored) {
            }
        }
        return false;
    }
}
