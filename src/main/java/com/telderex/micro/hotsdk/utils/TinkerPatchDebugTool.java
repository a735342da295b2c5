/*
 * In local-patch debug mode, hands patch_signed.apk from the app's external files folder to Tinker
 * for merging. Outside that mode, or when the folder or the file is missing, nothing happens.
 */
package com.telderex.micro.hotsdk.utils;

import android.content.Context;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.telderex.config.YiKeConfig;

import java.io.File;

/**
 * 调试模式下检查本地补丁：应用外部文件目录下的 patch_signed.apk 交给 Tinker 合成
 */
public class TinkerPatchDebugTool {

    public static final String LOCAL_PATCH_NAME = "patch_signed.apk";

    public static void onCheckLocalPatch(Context context) {
        if (!YiKeConfig.lpDebugMode()) {
            return;
        }
        File dir = context.getExternalFilesDir(null);
        File patch = new File(dir, LOCAL_PATCH_NAME);
        if (dir != null && patch.isFile()) {
            TinkerInstaller.onReceiveUpgradePatch(context, patch.getAbsolutePath());
        }
    }
}
