package com.netease.ntunisdk.httpdns;

import com.netease.ntunisdk.httpdns.dispatcher.Dispatcher;

/**
 * Lets through to the dispatcher only tasks that hold a domain.
 */
public final class Filter {
	private static final Filter INSTANCE = new Filter();

	public static Filter getInstance() {
		return INSTANCE;
	}

	public void add(Task task) {
		if (task == null || task.getDomains().isEmpty()) {
			return;
		}
		Dispatcher.getInstance().dispatch(task);
	}
}
