package com.valtetor.cloud.game.manager;

import com.blankj.utilcode.util.EncryptUtils;
import com.valtetor.cloud.game.MicroApp;

import java.io.File;

import lib.cloud.game.sdk.transfer.SpeedLimiter;

/**
 * Where promoted apps are downloaded to (one file per url under the app's cache) and what of
 * them is already there or on its way.
 */
public final class PromotionManager {

    private static final PromotionManager INSTANCE = new PromotionManager();

    public static PromotionManager getInstance() {
        return INSTANCE;
    }

    public File getFolder() {
        return new File(MicroApp.getInstance().getCacheDir(), "promotion");
    }

    public String getLocalPath(String url) {
        return new File(getFolder(), EncryptUtils.encryptMD5ToString(String.valueOf(url)) + ".apk").getAbsolutePath();
    }

    public boolean hasLocalFile(String url) {
        return new File(getLocalPath(url)).isFile();
    }

    public boolean isDownloading(String url) {
        return SpeedLimiter.getInstance().isDownloading(url);
    }

    /**
     * Whether any promoted app is kept on disk.
     */
    public boolean hasCachedGame() {
        File[] files = getFolder().listFiles();
        return files != null && files.length > 0;
    }
}
