package com.telderex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telderex.entity.DownloadStrategy;
import com.telderex.entity.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Speed limits that follow the stream's RTT: once the game's download reports progress, the
 * limit starts at the strategy's speed and drops when the RTT rises far above the baseline.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdSpeedTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Long> limits() {
        List<Long> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.excellience.yungame.ACTION_NET_SPEED_STRATEGY".equals(i.getAction())) {
                out.add(i.getLongExtra("maxLen", -1));
            }
        }
        return out;
    }

    @Test
    public void limitStartsAtInitSpeedAndDropsOnUltraHighRtt() throws Exception {
        DownloadStrategy.Strategy strategy = new DownloadStrategy.Strategy();
        strategy.setId(2);
        strategy.setC1(800);
        strategy.setP1(0.5);
        strategy.setFactor1(1.4);
        strategy.setFactor2(1.9);
        strategy.setFactor3(3);
        strategy.setInitSpeed(4000);
        strategy.setMinSpeed(1000);
        DownloadStrategy downloadStrategy = new DownloadStrategy();
        downloadStrategy.setStrategyID(2);
        downloadStrategy.setStrategy(new DownloadStrategy.Strategy[]{strategy});
        SdkConfig config = new SdkConfig();
        config.setDownloadStrategy(downloadStrategy);

        ThirdDownloader downloader = new ThirdDownloader(app);
        downloader.init(config);
        // the baseline RTT comes from the samples before adjusting starts
        for (int i = 1; i <= 10; i++) {
            downloader.reportRtcRtt(50, i);
        }
        downloader.start();
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.downloadcomponent.downloaded")
                .putExtra("downloaded", 1000L).putExtra("size", 100000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[500000]", limits().toString());

        // 200 ms is over factor3 (3) times the 50 ms baseline: the limit is cut by p1
        downloader.reportRtcRtt(200, 11);
        for (int i = 0; i < 100 && limits().size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, limits().size());
        assertTrue(limits().toString(), limits().get(1) < 500000L);

        // a repeated total is the same sample again and changes nothing
        downloader.reportRtcRtt(400, 11);
        Thread.sleep(200);
        assertEquals(2, limits().size());
        downloader.stop();
    }
}
