/*
 * Fans a task out into Call jobs on a cached thread pool, which is created lazily on first use.
 */
package com.netease.ntunisdk.httpdns.dispatcher;

import com.netease.ntunisdk.httpdns.Call;
import com.netease.ntunisdk.httpdns.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one Call per domain of a task on its own threads.
 */
public final class Dispatcher {
	private static final Dispatcher INSTANCE = new Dispatcher();
	private ExecutorService mExecutor;

	public static Dispatcher getInstance() {
		return INSTANCE;
	}

	/**
	 * Calling it again does nothing. dispatch calls it, so the pool exists without a separate
	 * start.
	 */
	public synchronized void start() {
		if (mExecutor == null) {
			mExecutor = Executors.newCachedThreadPool();
		}
	}

	public synchronized void dispatch(Task task) {
		start();
		// One Call per entry in the domain list, so a duplicate entry starts an extra Call.
		for (String domain : task.getDomains()) {
			Call call = new Call();
			call.setmParentTask(task);
			mExecutor.submit(call);
		}
	}
}
