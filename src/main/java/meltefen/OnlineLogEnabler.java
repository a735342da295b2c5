package meltefen;

import com.netease.cc.common.config.AppConfig;

/**
 * Turns on online log reporting when run.
 */
public final class OnlineLogEnabler implements Runnable {

    @Override
    public void run() {
        AppConfig.setOnlineLogReportState(true);
    }
}
