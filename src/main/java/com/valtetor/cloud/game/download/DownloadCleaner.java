/*
 * On exit, calls resetSpeed on the promotion service when one is given. It then deletes everything
 * inside the promotion folder under the cache that PromotionManager names.
 */
package com.valtetor.cloud.game.download;

import com.blankj.utilcode.util.FileUtils;
import com.valtetor.cloud.game.manager.PromotionManager;
import com.valtetor.cloud.game.service.MCGPromoteService;

/**
 * On exit: stops promotion downloads and deletes the promoted apps kept on disk.
 */
public final class DownloadCleaner {

    private static final DownloadCleaner INSTANCE = new DownloadCleaner();

    public static DownloadCleaner getInstance() {
        return INSTANCE;
    }

    public void cleanup(MCGPromoteService promoteService) {
        if (promoteService != null) {
            promoteService.resetSpeed();
        }
        // Runs even when no service is passed, so cached promoted apps are removed either way.
        FileUtils.deleteAllInDir(PromotionManager.getInstance().getFolder());
    }
}
