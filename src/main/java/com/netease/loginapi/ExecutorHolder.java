package com.netease.loginapi;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The pool the background tasks run on; a task it turns away is reported. */
final class ExecutorHolder {
    static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 8, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128), new ExecutorRejectionReporter());

    private ExecutorHolder() {
    }
}
