/*
 * One shared instance: init stores the config, enter installs each hook once, and exit undoes them
 * so that a later enter can install them again. Crash handling reads the config under the lock and
 * reports outside it, while the watchdog keeps the config it was started with.
 */
package com.netease.epay.brick.rcollect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Catches what the config asks for while entered: uncaught Java exceptions (then hands them on to
 * the handler that was there before) and, through a watchdog that pings the main thread, ANRs
 * (5 s without an answer) and blocks (the threshold). Each catch goes to its disposer, then the
 * cared-about modules its report names go to the disposer's foundCareList. A native crash needs
 * the collector's native part, which is not here: that check stays off.
 */
public class RuntimeCollectManager {
    private static final RuntimeCollectManager INST = new RuntimeCollectManager();
    private static final long ANR_MILLIS = 5000;
    private DefaultConfig config;
    private Thread.UncaughtExceptionHandler previous;
    /**
     * The handler enter installed; exit restores the previous one only while this is still the
     * default, so a handler set later by other code is kept.
     */
    private Thread.UncaughtExceptionHandler installed;
    private Thread watchdog;

    public static RuntimeCollectManager getInst() {
        return INST;
    }

    /**
     * A new config takes effect for crashes at once, but a running watchdog keeps the config it
     * was started with.
     */
    public synchronized void init(DefaultConfig config) {
        this.config = config;
    }

    /**
     * Does nothing before init; calling it again neither installs a second handler nor starts a
     * second watchdog.
     */
    public synchronized void enter(Context context) {
        if (config == null) {
            return;
        }
        if (config.javaCrash && installed == null) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            installed = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    catchJavaCrash(t, e);
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        if ((config.anr || config.block) && watchdog == null) {
            watchdog = new Thread(new Watchdog(config), "epay-rcollect-watchdog");
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }

    public synchronized void exit() {
        if (installed != null && Thread.getDefaultUncaughtExceptionHandler() == installed) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        installed = null;
        previous = null;
        if (watchdog != null) {
            // The interrupt makes the watchdog's sleep throw, and run then returns; as a daemon it
            // never keeps the process alive.
            watchdog.interrupt();
            watchdog = null;
        }
    }

    private void catchJavaCrash(Thread t, Throwable e) {
        Thread.UncaughtExceptionHandler next;
        DefaultConfig c;
        // Both are read under the lock, since exit may clear previous on another thread.
        synchronized (this) {
            next = previous;
            c = config;
        }
        try {
            deliver(c.javaDisposer, c.javaAnalyzer, "thread " + t.getName() + "\n" + Log.getStackTraceString(e), e);
        } finally {
            if (next != null) {
                next.uncaughtException(t, e);
            }
        }
    }

    private static void deliver(Disposer disposer, DefaultAnalyzer analyzer, String info, Object data) {
        if (disposer == null) {
            return;
        }
        disposer.dispose(info, data);
        List<String> found = analyzer == null ? null : analyzer.analyze(info);
        if (found != null && !found.isEmpty()) {
            disposer.foundCareList(found);
        }
    }

    private static String mainStack() {
        StringBuilder info = new StringBuilder("main thread\n");
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            info.append("\tat ").append(element).append('\n');
        }
        return info.toString();
    }

    private static class Watchdog implements Runnable {
        private final DefaultConfig config;
        private volatile long answered;

        Watchdog(DefaultConfig config) {
            this.config = config;
        }

        @Override
        public void run() {
            Handler main = new Handler(Looper.getMainLooper());
            // Half the shorter of the block threshold and 5 s, at least 100 ms: with block off
            // this is 2500 ms, and a 300 ms threshold gives 150 ms.
            long step = Math.max(100, Math.min(config.block ? config.blockThreshold : ANR_MILLIS, ANR_MILLIS) / 2);
            while (!Thread.currentThread().isInterrupted()) {
                final long sent = System.currentTimeMillis();
                // The ping writes its own send time back, so the wait below ends only once this
                // round's ping has run on the main thread.
                answered = 0;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answered = sent;
                    }
                });
                boolean blockTold = false;
                try {
                    while (answered != sent) {
                        Thread.sleep(step);
                        long waited = System.currentTimeMillis() - sent;
                        // A block is reported at most once per ping, with the main thread's stack
                        // and the time waited so far.
                        if (config.block && !blockTold && waited >= config.blockThreshold) {
                            blockTold = true;
                            deliver(config.blockDisposer, null, mainStack(), waited);
                        }
                        // An ANR is reported once, then the loop waits, with no further reports,
                        // until the stuck ping finally runs.
                        if (config.anr && waited >= ANR_MILLIS && answered != sent) {
                            deliver(config.anrDisposer, config.anrAnalyzer, mainStack(), waited);
                            while (answered != sent) {
                                Thread.sleep(step);
                            }
                        }
                    }
                    // A pause between rounds, so the main thread is not pinged back to back.
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
