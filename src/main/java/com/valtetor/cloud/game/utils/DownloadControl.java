package com.valtetor.cloud.game.utils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.service.MCGDownloadService;

/**
 * Stops the background download for a reason (1: verify failed for good or no disk space).
 */
public final class DownloadControl {

    private DownloadControl() {
    }

    public static void stop(MCGDownloadService service, int reason) {
        if (service != null) {
            service.pauseDownloadManager();
        }
        MicroApp.getInstance().setStartDownload(false);
        StatisticsReporter.report(1068, String.valueOf(reason));
    }
}
