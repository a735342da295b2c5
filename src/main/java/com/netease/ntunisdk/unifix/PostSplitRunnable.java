/*
 * Runs once the APK split has finished: it tells the handler, then writes the saved config string
 * into the split directory under a file name that depends on the mode. In pre-download mode, while
 * online, it only reports UPDATE_FINISHED. Otherwise it resets the handler's flow state and either
 * starts the so-fix link or continues the handler's flow.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.ConfigStore;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixManager;
import com.netease.ntunisdk.unifix.util.SoFixUtils;

final class PostSplitRunnable implements Runnable {
	final UniFixBase.UpdateHandler handler;
	final String dirPath;

	PostSplitRunnable (UniFixBase.UpdateHandler handler, String dirPath) {
		this.handler = handler;
		this.dirPath = dirPath;
	}

	public final void run () {
		handler.onSplitApkFinished(dirPath);
		// pre_download must be exactly 1, while an online_status of 0 counts as online, and 0 is
		// also the value when the prop is unset.
		boolean needPreDownload = (ShareFunc.getPropInt("pre_download", 0) == 1);
		boolean isOnline = (ShareFunc.getPropInt("online_status", 0) == 0);
		if (needPreDownload && isOnline) {
			Logger2.info("UniFixBase", "write unifixPreDownload.info file");
			// The pre-download path writes a different info file and reports UPDATE_FINISHED
			// without calling continueHandle.
			ConfigStore.writeTextFile(dirPath, "unifixPreDownload.info", ShareFunc.getPropStr("config_info_str", ""));
			handler.notifyListener(ShareCallbackCode.UPDATE_FINISHED);
		} else {
			Logger2.info("UniFixBase", "write unifixApkConfig.info file");
			ConfigStore.writeTextFile(dirPath, "unifixApkConfig.info", ShareFunc.getPropStr("config_info_str", ""));
			int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
			Logger2.info("UniFixBase", "isSoFixFlag: " + isSoFixFlag);
			// The flow state is reset before either next step, so both the so-fix path and
			// continueHandle start from state 0.
			handler.flowState = 0;
			// So-fix runs only when the flag is exactly 1 and SoFixUtils reports it active; the
			// default of -1 falls through to continueHandle(true).
			if (isSoFixFlag == 1 && SoFixUtils.getSoFixActive()) {
				(new SoFixManager((Context) handler.activityRef.get())).startSoFixLink(dirPath, null, handler, handler.updateListener);
			} else {
				handler.continueHandle(true);
			}
		}

	}
}
