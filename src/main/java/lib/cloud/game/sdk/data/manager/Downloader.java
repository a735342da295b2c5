package lib.cloud.game.sdk.data.manager;

import android.os.StatFs;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;

import java.io.File;

import lib.cloud.game.sdk.callback.SpaceCheckListener;
import lib.cloud.game.sdk.transfer.DownloadManager;

/**
 * Front of the full-game download: the free-space check before it starts, and pausing it.
 */
public class Downloader {

    public void pause() {
        DownloadManager.getInstance().pause();
    }

    /**
     * Calls back onSpaceAvailable when the download folder can hold what is left of the game.
     */
    public void checkDiskSpace(SpaceCheckListener listener) {
        try {
            File target = new File(GameConfig.getInstance().getApkPath());
            long needed = GameConfig.getInstance().getApkSize() - target.length();
            StatFs stat = new StatFs(MicroApp.getInstance().getFilesDir().getAbsolutePath());
            if (needed > stat.getAvailableBytes()) {
                listener.onNoDiskSpace();
            } else {
                listener.onSpaceAvailable();
            }
        } catch (Exception e) {
            listener.onCheckError(e.getMessage());
        }
    }
}
