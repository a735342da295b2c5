/*
 * Builds the path of the new APK, creates an optimize_dex folder under the app's files directory
 * if needed, and starts dex optimization. DexOptimizeCallback is handed this runnable so it can
 * reach handler. Any exception on the way is logged and reported to the handler's listener as
 * UPDATE_FINISHED.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;

final class UpdateRunnable implements Runnable {
	final UniFixBase.UpdateHandler handler;
	final String dirPath;

	UpdateRunnable (UniFixBase.UpdateHandler handler, String dirPath) {
		this.handler = handler;
		this.dirPath = dirPath;
	}

	public final void run () {
		try {
			// If activityRef.get() returns null, the resulting exception is caught below and
			// reported as finished.
			String newApkPath = UniFixUtils.getNewApkDir((Context) handler.activityRef.get()) + File.separator + ShareFunc.getPropStr("new_apk_name");
			File optimizeDirFile = new File(handler.activityRef.get().getFilesDir().getAbsolutePath() + File.separator + "optimize_dex");
			if (!optimizeDirFile.exists()) {
				optimizeDirFile.mkdirs();
			}

			DexOptimizer.optimizeDex((Context) handler.activityRef.get(), new File(newApkPath), optimizeDirFile, new DexOptimizeCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("UniFixBase", "splitApkFinish startDex2Oat IOException : " + e.getMessage());
			handler.notifyListener(ShareCallbackCode.UPDATE_FINISHED);
		}
	}
}
