package com.netease.loginapi;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/** Told of a task a full executor turned away. */
public abstract class RejectionHandler implements RejectedExecutionHandler {
    public abstract void onRejected(Runnable task, ThreadPoolExecutor executor);

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        onRejected(task, executor);
    }
}
