/*
 * Rolls back an applied APK patch by storing the patched version code as ignored and marking the
 * on-disk APK config with is_rollback set to 1. resetApk returns true when there is nothing to
 * roll back or the rollback was recorded, and false when a prop is unset or a store or write
 * fails.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VersionInfoStore;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalStateController {
	public static boolean resetApk (Context context) {
		Logger2.debug("ControlLocalState", "resetApk ->");
		int versionCode = ShareFunc.getPropInt("version_code", 0);
		int baseVersionCode = ShareFunc.getPropInt("base_version_code", 0);
		Logger2.debug("ControlLocalState", "resetApk -> versionCode: " + versionCode + " ; baseVersionCode: " + baseVersionCode);
		// Both props default to 0 when unset, so 0 means there is no version to compare. Example:
		// version_code 105 with base 100 goes on to mark 105 ignored, while 100 with 100 returns
		// true at once.
		if (versionCode == 0 || baseVersionCode == 0) {
			return false;
		} else if (versionCode == baseVersionCode) {
			return true;
		} else if (!VersionInfoStore.setApkIgnoreVersion(context, versionCode)) {
			return false;
		} else {
			File file = new File(new File(UniFixUtils.getDir(context)), "unifixApkConfig.info");
			// With no config file there is nothing to mark, so storing the ignore version alone
			// counts as success.
			if (!file.exists()) {
				return true;
			} else {
				JSONObject config = FileHelper.readJson(file);
				if (config == null) {
					return false;
				} else {
					try {
						config.put("is_rollback", 1);
						return FileHelper.writeJson(file, config);
					} catch (JSONException e) {
						e.printStackTrace();
						Logger2.info("ControlLocalState", "resetApk JSONException: " + e.getMessage());
						return false;
					}
				}
			}
		}
	}
}
