/*
 * Runs one ping measurement against a host and feeds its results into a speed-test estimate. run
 * builds a PingSession, publishes it on the shared PingManager and starts a PingThread whose
 * callbacks do the work. Each reply is recorded in manager.results and may push a throttled
 * real-time update. The finished callback writes loss, jitter and latency into the estimator's
 * result and then starts the download speed test, while an error only clears the collected
 * replies.
 */
package com.draletro.impl.ping;

import android.util.Log;

import com.draletro.estimate.network.NetworkEstimateResult;
import com.draletro.impl.callback.DownloaderImpl;
import com.draletro.impl.callback.SpeedTester;
import com.draletro.impl.callback.TaskRegistry;
import com.draletro.impl.util.TaskExecutor;
import com.draletro.impl.speedtest.PingResultHandler;
import com.draletro.impl.speedtest.ProgressNotifier;
import com.draletro.impl.speedtest.RealTimePingNotifier;
import com.draletro.impl.speedtest.SpeedTestEstimator;

import java.io.File;

public final class PingRunnable implements Runnable {

    public final String host;
    public final PingManager manager;
    public final PingManager.PingListener listener;

    public PingRunnable(PingManager manager, String host, PingResultHandler pingResultHandler) {
        this.manager = manager;
        this.host = host;
        this.listener = pingResultHandler;
    }

    @Override
    public final void run() {
        String host = this.host;
        PingManager manager = this.manager;
        PingSession target = new PingSession();
        target.host = host;
        manager.target = target;

        // The count is written through manager.target, which is the same session object later
        // handed to PingThread.
        manager.target.count = 5;
        PingSession.PingListener pingListener = new PingSession.PingListener() {
            @Override
            public void finished(PingStats stats, float maxJitter) {
                Log.d("PingManager",
                        String.format("ping finished,times:%d,lost:%d Min/Avg/Max Time: %.2fms/%.2fms/%.2fms",
                        stats.noPings, stats.packetsLost, stats.minTimeTaken, stats.averageTimeTaken,
                        stats.maxTimeTaken));
                if (listener != null) {
                    // Loss is a percentage of pings sent, e.g. 1 lost of 5 gives 20.
                    float lossRate = (float) stats.packetsLost / stats.noPings * 100.0F;
                    float averageTime = stats.averageTimeTaken;
                    PingResultHandler handler = (PingResultHandler) listener;
                    handler.estimator.result.setLossRate(lossRate);
                    handler.estimator.result.setJitterMs((int) maxJitter);
                    NetworkEstimateResult result = handler.estimator.result;
                    // Truncates rather than rounds, so an average of 12.9 ms is stored as 12.
                    int latencyMs = (int) averageTime;
                    result.setAverageLatencyMs(latencyMs);
                    Log.d("NetWorkEstimator",
                            "PingTest Result, lossRate: " + lossRate + ", jitterMs: " + handler.estimator.result.getJitterMs()
                            + ", LatencyMs: " + latencyMs);
                    DownloadStatus.getInstance().state = 4;
                    SpeedTestEstimator estimator = handler.estimator;
                    String downloadUrl = estimator.downloadUrl;
                    TaskRegistry downloadManager;
                    // Creates the shared TaskRegistry lazily under a class lock, so concurrent
                    // callers get the same instance.
                    synchronized (TaskRegistry.class) {
                        if (TaskRegistry.instance == null) {
                            TaskRegistry.instance = new TaskRegistry();
                        }
                        downloadManager = TaskRegistry.instance;
                    }
                    String dir = estimator.context.getFilesDir() + File.separator + "raw";
                    // Reuses any downloader already registered for this URL; only a missing one is
                    // created, sharing the registry's lock and targeting the app's raw files
                    // directory.
                    if (downloadManager.tasks.get(downloadUrl) == null) {
                        DownloaderImpl task = new DownloaderImpl(downloadUrl, dir);
                        task.lock = downloadManager.lock;
                        downloadManager.tasks.put(downloadUrl, task);
                    }
                    (estimator.tester = (SpeedTester) downloadManager.tasks.get(downloadUrl)).setTimeout(false);
                    estimator.tester.addListener(estimator.speedListener);
                    estimator.tester.start();
                }
                // Runs whether or not a listener is set, so the next run's reply count starts from
                // zero.
                manager.results.clear();
            }

            @Override
            public void onResponse(PingResult pingResult, float currentMaxJitter) {
                try {
                    // Formatting failures are swallowed, so the reply still counts toward jitter
                    // and notifications.
                    manager.results.add(String.format("%.2fms", pingResult.timeTaken));
                } catch (Exception ignored) {
                }
                float rtt = pingResult.timeTaken;
                float lastRtt = manager.lastRtt;
                // Difference from the previous reply's round-trip time, 0 while lastRtt is 0; e.g.
                // 12 ms then 15 ms gives 3.
                float timeDiff = lastRtt != 0.0F ? Math.abs(rtt - lastRtt) : 0.0F;
                manager.lastRtt = rtt;
                if (listener != null) {
                    // Dividing by 100 and multiplying by 100 leaves roughly the reply count, e.g.
                    // 10 replies gives 10.
                    int pingCount = Math.round(manager.results.size() / 100.0F * 100.0F);
                    long now = System.currentTimeMillis();
                    if (manager.startTime == 0L) {
                        manager.startTime = now;
                    }
                    long startTime = manager.startTime;
                    // The first reply only sets startTime and sends nothing; later replies notify
                    // only when more than 10 ms have passed since the last notification, which
                    // then resets the clock.
                    if (startTime != 0L && now - startTime > 10L) {
                        PingResultHandler handler = (PingResultHandler) listener;
                        SpeedTestEstimator estimator = handler.estimator;
                        TaskExecutor.executor.execute(new RealTimePingNotifier(estimator, (int) rtt, (int) timeDiff));
                        // Progress is a fifth of the reply count, truncated, e.g. 10 replies gives
                        // 1.9999999 and reports 1.
                        TaskExecutor.executor.execute(new ProgressNotifier(estimator, (int) (pingCount * 0.19999999F), 1));
                        manager.startTime = now;
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                // Clearing on error keeps partial replies from counting toward the next run's
                // progress.
                manager.results.clear();
                Log.d("PingManager", "ping exception:" + exception.toString());
            }
        };
        // The pings run on their own thread, so run returns at once and every result arrives
        // through the callbacks above.
        new PingThread(manager.target, pingListener).start();
    }
}
