package com.netease.neox;

import android.util.Log;

/**
 * Log of the NeoX Java side, under the tag "NeoX".
 */
public class NXLog {
	private static final String TAG = "NeoX";

	/**
	 * level is the engine's verbosity: 0 is always shown, higher levels are debug output.
	 */
	public static void i(int level, String msg) {
		if (level == 0) {
			Log.i(TAG, msg);
		} else {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void logException(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
