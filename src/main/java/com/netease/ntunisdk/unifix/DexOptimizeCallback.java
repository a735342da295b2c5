/*
 * Receives the progress callbacks for the new APK's dex optimization started by UpdateRunnable,
 * logs the elapsed time, and reports the outcome through the runnable's update handler. On success
 * it passes the output file to a cleanup of its directory, notifies UPDATE_SUCCESS_APK, and then
 * hands off to handlerDex2OatSucOrFail. On failure it only hands off.
 */
package com.netease.ntunisdk.unifix;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.util.ConfigStore;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DexOptimizeCallback implements DexOptimizer.OptimizeCallback {
	final UpdateRunnable runnable;
	/**
	 * Set in onStart and read by both result callbacks to log elapsed milliseconds; it stays 0
	 * until onStart runs.
	 */
	long startTime = 0L;

	DexOptimizeCallback (UpdateRunnable runnable) {this.runnable = runnable;}

	@Override
	public final void onStart (File dexFile) {
		startTime = System.currentTimeMillis();
		Logger2.info("UniFixBase", "onStart : start to parallel optimize dex | size : " + dexFile.getPath() + " | " + dexFile.length());
	}

	@Override
	public final void onSuccess (File dexFile, File optFile) {
		Logger2.info("UniFixBase", "success to parallel optimize dex | opt file | opt file size | use time : " + dexFile.getPath() + " | " + optFile.getPath() + " | " + optFile.length() + " | " + (System.currentTimeMillis()
				- startTime));
		// Only outputs whose path contains "optimize_dex" (the directory UpdateRunnable creates)
		// trigger the cleanup, which gets the parent directory and this output file's name.
		if (optFile.getPath().contains("optimize_dex")) {
			String fileName = optFile.getName();
			Logger2.info("UniFixBase", "onSuccess fileName : " + fileName);
			List<String> fileNames = new ArrayList<String>();
			fileNames.add(fileName);
			ConfigStore.deleteFilesInDir(optFile.getParent(), fileNames);
		}
		runnable.handler.notifyListener(ShareCallbackCode.UPDATE_SUCCESS_APK);
		// Success and failure both end here with the same directory, so the handler's flow moves
		// on either way; only success adds the notification before it.
		runnable.handler.handlerDex2OatSucOrFail(runnable.dirPath);
	}

	@Override
	public final void onFail (File dexFile) {
		Logger2.info("UniFixBase", "fail to parallel optimize dex |  use time : " + dexFile.getPath() + " | " + (System.currentTimeMillis() - startTime));
		runnable.handler.handlerDex2OatSucOrFail(runnable.dirPath);
	}
}
