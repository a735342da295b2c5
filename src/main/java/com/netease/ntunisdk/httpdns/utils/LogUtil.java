/*
 * Static wrappers over android.util.Log at four levels; String.valueOf makes a null message print
 * as "null".
 */
package com.netease.ntunisdk.httpdns.utils;

import android.util.Log;

public final class LogUtil {
	private LogUtil() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
