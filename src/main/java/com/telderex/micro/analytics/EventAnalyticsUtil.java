/*
 * Sends named tap events through EventTrack, attaching the latest stream figures held in the
 * shared MicroKitData (bitrate, round-trip time, loss). The pause-download and exit-game events
 * also carry the stored download speed and download progress. Values are read at call time, so
 * they reflect whatever updateRTParams and updateDownloadProgress last stored, or 0 for the stream
 * figures after onLaunchActivityStart resets them.
 */
package com.telderex.micro.analytics;

import android.os.Bundle;

import com.ralmevex.common.utils.MathUtils;
import com.telderex.micro.base.MicroKitApp;
import com.telderex.micro.base.MicroKitData;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeProperties;

public class EventAnalyticsUtil {

    public static void onTouchPauseDownload() {
        MicroKitData data = MicroKitApp.gData();
        // The real download speed comes from YiKeProperties under "downloadRealKbps", not from
        // MicroKitData.
        int realKbps = YiKeProperties.getInt("downloadRealKbps");
        EventTrack.event("touch_pause_download", createRTParams(data.getRTKbps(), data.getRTRTT(), data.getRTLoss(), realKbps, data.getDownloadProgress()));
    }

    public static void onTouchResumeDownload() {
        MicroKitData data = MicroKitApp.gData();
        EventTrack.event("touch_resume_download", createRTParams(data.getRTKbps(), data.getRTRTT(), data.getRTLoss()));
    }

    public static void onTouchGoInstall() {
        MicroKitData data = MicroKitApp.gData();
        EventTrack.event("touch_go_install", createRTParams(data.getRTKbps(), data.getRTRTT(), data.getRTLoss()));
    }

    public static void onTouchGoPlay() {
        MicroKitData data = MicroKitApp.gData();
        EventTrack.event("touch_go_play", createRTParams(data.getRTKbps(), data.getRTRTT(), data.getRTLoss()));
    }

    public static void onTouchGoRestart() {
        MicroKitData data = MicroKitApp.gData();
        EventTrack.event("touch_go_restart", createRTParams(data.getRTKbps(), data.getRTRTT(), data.getRTLoss()));
    }

    /**
     * The back-download and toggle-net events carry no parameters.
     */
    public static void onTouchBackDownload() {
        EventTrack.event("touch_back_download");
    }

    public static void onTouchExitGame() {
        MicroKitData data = MicroKitApp.gData();
        int realKbps = MathUtils.toInt(YiKeProperties.getInt("downloadRealKbps"));
        EventTrack.event("touch_exit_game", createRTParams(data.getRTKbps(), data.getRTRTT(), data.getRTLoss(), realKbps, data.getDownloadProgress()));
    }

    public static void onTouchToggleNet() {
        EventTrack.event("touch_toggle_net");
    }

    /**
     * The five-value form adds speed_kbps and percent to the three stream keys; callers must pass
     * arguments in this exact order, because swapped arguments land under the wrong keys.
     */
    private static Bundle createRTParams(int kbps, int rttMs, int loss, int realKbps, int downloadProgress) {
        Bundle params = new Bundle();
        params.putInt("bit_kbps", kbps);
        params.putInt("rtt_ms", rttMs);
        params.putInt("loss", loss);
        params.putInt("speed_kbps", realKbps);
        params.putInt("percent", downloadProgress);
        return params;
    }

    /**
     * The three-value form holds only the bit_kbps, rtt_ms and loss keys.
     */
    private static Bundle createRTParams(int kbps, int rttMs, int loss) {
        Bundle params = new Bundle();
        params.putInt("bit_kbps", kbps);
        params.putInt("rtt_ms", rttMs);
        params.putInt("loss", loss);
        return params;
    }

    public static void onTouchGoClear() {
        MicroKitData data = MicroKitApp.gData();
        EventTrack.event("touch_go_clear", createRTParams(data.getRTKbps(), data.getRTRTT(), data.getRTLoss()));
    }
}
