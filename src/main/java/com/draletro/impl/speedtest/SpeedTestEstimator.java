/*
 * Runs one network estimate. start optionally arms a timeout, then on a background executor asks
 * the speed-URL service for a dial point, using game_id and uuid as query parameters. From its
 * download URL it derives a host to ping and hands that host to a PingRunnable. Progress and
 * results reach the listener through notifier Runnables posted to the main executor. The shared
 * DownloadStatus state records the current step so the timeout can tell which step overran. The
 * stopped flag is shared by the timeout, stop and the fetch thread, and init, setMaxEstimateMs and
 * the listener need to be set before start.
 */
package com.draletro.impl.speedtest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.draletro.estimate.NetworkEstimator;
import com.draletro.estimate.entity.SpeedUrlEntity_v2;
import com.draletro.estimate.network.NetworkEstimateListener;
import com.draletro.estimate.network.NetworkEstimateResult;
import com.draletro.impl.callback.SpeedTester;
import com.draletro.impl.util.HttpClientFactory;
import com.draletro.impl.ping.DownloadStatus;
import com.draletro.impl.ping.PingManager;
import com.draletro.impl.ping.PingRunnable;
import com.draletro.impl.ping.PingSession;
import com.draletro.impl.thread.ThreadPools;
import com.draletro.impl.timer.TimerCache;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SpeedTestEstimator implements NetworkEstimator {
    /** The speed-test service that names the dial point to measure against. */
    public static String speedUrlApi = "http://speed-access.example:18088/v1/speed/getspeedurl";
    public final Context context;
    public String downloadUrl = null;
    public String gameId;
    public NetworkEstimateListener listener;
    /**
     * Zero means no timeout timer is armed, because start checks for != 0.
     */
    public long maxEstimateMs;
    public String pingHost;
    /**
     * Filled by the callback adapter and read when the result notifier runs.
     */
    public final NetworkEstimateResult result = new NetworkEstimateResult();
    /**
     * The same instance that stop passes to removeListener, so it has to stay final.
     */
    public final SpeedCallbackAdapter speedListener = new SpeedCallbackAdapter(this);
    /**
     * Set by the timeout and by stop. The fetch thread checks it once its request returns.
     */
    public boolean stopped = false;
    public SpeedTester tester;
    public String uuid;

    public SpeedTestEstimator(Context context) {
        this.context = context;
    }

    @Override
    public final void init(String key, String uuid, String gameId) {
        // The key argument is not stored.
        this.uuid = uuid;
        this.gameId = gameId;
    }

    @Override
    public final void setMaxEstimateMs(long maxEstimateMs) {
        // A non-positive value is only logged, so the previous value, or 0, stays in force.
        if (maxEstimateMs <= 0) {
            Log.e("NetWorkEstimator", "EstimateMs is must > 0");
        } else {
            this.maxEstimateMs = maxEstimateMs;
        }
    }

    @Override
    public final void setNetworkEstimateListener(NetworkEstimateListener networkEstimateListener) {
        this.listener = networkEstimateListener;
    }

    @Override
    public final void start() {
        this.stopped = false;
        this.pingHost = null;
        // With no limit set, no timer is armed and the run ends only through its own error paths
        // or stop.
        if (this.maxEstimateMs != 0) {
            TimerCache instance = TimerCache.getInstance();
            // Runs when the estimate exceeds maxEstimateMs and reports the step that was still running
            TimeoutListener timeoutTask = new TimeoutListener() {
                @Override
                public final void onTimeout() {
                    SpeedTestEstimator speedTestEstimator = SpeedTestEstimator.this;
                    // Set first so a fetch still in flight returns without starting a ping.
                    speedTestEstimator.stopped = true;
                    SpeedTester speedTester = speedTestEstimator.tester;
                    if (speedTester != null) {
                        speedTester.setTimeout(true);
                    }
                    PingManager pingManager;
                    synchronized (PingManager.class) {
                        if (PingManager.instance == null) {
                            PingManager.instance = new PingManager();
                        }
                        pingManager = PingManager.instance;
                    }
                    PingSession pingSession = pingManager.target;
                    if (pingSession != null) {
                        // Flags the running ping session so it can stop early.
                        pingSession.cancelled = true;
                    }
                    int state = DownloadStatus.getInstance().state;
                    // State 1 (fetching the URL) reports 100, states 2 and 3 report 101, and
                    // states 4 and 5 report 102. Any other state reports nothing.
                    if (state != 1) {
                        if (state != 3 && state != 2) {
                            if (state == 5 || state == 4) {
                                ThreadPools.getMainExecutor().execute(new ErrorNotifier(SpeedTestEstimator.this, 102, "文件无法访问"));
                            }
                        } else {
                            ThreadPools.getMainExecutor().execute(new ErrorNotifier(SpeedTestEstimator.this, 101, "ping过程超时"));
                        }
                    } else {
                        ThreadPools.getMainExecutor().execute(new ErrorNotifier(SpeedTestEstimator.this, 100, "测速主机URL获取失败"));
                    }
                }
            };
            // Scheduling holds the timer cache's lock.
            synchronized (instance) {
                instance.schedule(this.maxEstimateMs, timeoutTask);
            }
        }
        // From here until the fetch finishes, a timeout reports code 100.
        DownloadStatus.getInstance().state = 1;
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                HashMap hashMap = new HashMap();
                hashMap.put("game_id", SpeedTestEstimator.this.gameId);
                hashMap.put("uuid", SpeedTestEstimator.this.uuid);
                // The parameters go to the service as the query of its URL
                HttpUrl.Builder requestUrl = HttpUrl.get(speedUrlApi).newBuilder();
                // HashMap iteration order is not fixed, so the order of the query parameters can
                // vary between runs.
                for (Object key : hashMap.keySet()) {
                    requestUrl.addQueryParameter((String) key, (String) hashMap.get(key));
                }
                // Double-checked lazy creation of the shared HTTP client holder.
                if (HttpClientFactory.instance == null) {
                    synchronized (HttpClientFactory.class) {
                        if (HttpClientFactory.instance == null) {
                            HttpClientFactory.instance = new HttpClientFactory();
                        }
                    }
                }
                OkHttpClient client = HttpClientFactory.instance.client;
                Request request = new Request.Builder()
                        .url(requestUrl.build()).get().build();
                String responseText = null;
                Response response;
                try {
                    // An IOException leaves response null and responseText null. That later falls
                    // through to the error 100 branch because no host gets set.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                }
                Log.e("TAG", "getRequestBodyUrl: " + speedUrlApi + ",rsp:" + response);
                // A non-2xx reply keeps responseText null, just as a failed request does.
                if (response != null && response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            responseText = response.body().string();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                if (response != null) {
                    // Closed after the body is read, because string() needs the response still
                    // open.
                    response.close();
                }
                Log.d("NetWorkEstimator", "responseText: " + responseText + ", url:" + speedUrlApi);
                try {
                    if (SpeedTestEstimator.this.stopped) {
                        Log.e("NetWorkEstimator", "stop SpeedTest cause timeout " + SpeedTestEstimator.this.maxEstimateMs + " ms");
                        return;
                    }
                    // An empty body skips parsing and leaves pingHost null.
                    if (!TextUtils.isEmpty(responseText)) {
                        SpeedUrlEntity_v2 speedUrlEntity_v2 = new Gson().fromJson(responseText, new SpeedUrlTypeToken().getType());
                        // A nonzero ret code or a missing body or dial point ends the run with
                        // error 100 and the service's message, and cancels the timer so no timeout
                        // error follows.
                        if (speedUrlEntity_v2.getRet().code != 0 || speedUrlEntity_v2.getBody() == null || speedUrlEntity_v2.getBody().getDial_point() == null) {
                            ThreadPools.getMainExecutor().execute(new ErrorNotifier(SpeedTestEstimator.this, 100, speedUrlEntity_v2.getRet().msg));
                            TimerCache.getInstance().cancel();
                            return;
                        } else {
                            SpeedTestEstimator.this.downloadUrl = speedUrlEntity_v2.getBody().getDial_point().getBw_download_url();
                            String url = SpeedTestEstimator.this.downloadUrl;
                            // Strip the scheme and cut at the port or path to get the host to ping
                            String host = url.substring(url.startsWith("http://") ? 7 : url.startsWith("https://") ? 8 : 0);
                            int hostEnd = host.indexOf(":");
                            int slashIndex = host.indexOf("/");
                            // A colon at index 0 or no colon at all falls back to the first slash.
                            if (hostEnd <= 0) {
                                hostEnd = slashIndex;
                            }
                            if (hostEnd > 0) {
                                host = host.substring(0, hostEnd);
                            }
                            SpeedTestEstimator.this.pingHost = host;
                            String areaType = String.valueOf(speedUrlEntity_v2.getBody().getDial_point().getArea_type());
                            ThreadPools.getMainExecutor().execute(new AreaTypeNotifier(SpeedTestEstimator.this, areaType));
                            Log.d("NetWorkEstimator", "download url: " + SpeedTestEstimator.this.downloadUrl + ", pingUrl: " + SpeedTestEstimator.this.pingHost);
                        }
                    }
                } catch (Exception e3) {
                    Log.d("NetWorkEstimator", " get Net Config: Exception " + e3.getMessage());
                }
                String host = SpeedTestEstimator.this.pingHost;
                // pingHost is reset in start, so only a host from this run is used here.
                if (host != null) {
                    DownloadStatus.getInstance().state = 3;
                    PingManager instance = PingManager.getInstance();
                    PingResultHandler pingResultHandler = new PingResultHandler(SpeedTestEstimator.this);
                    // Earlier samples and the last RTT are cleared so this run's ping starts from
                    // empty data.
                    instance.results.clear();
                    instance.lastRtt = 0.0F;
                    // The timer stays armed here, so a slow ping or download can still trigger the
                    // timeout.
                    ThreadPools.getExecutor().execute(new PingRunnable(instance, host, pingResultHandler));
                } else {
                    ThreadPools.getMainExecutor().execute(new ErrorNotifier(SpeedTestEstimator.this, 100, "测速主机URL获取失败"));
                    // No later step exists, so the timer is cancelled after this error is posted.
                    TimerCache.getInstance().cancel();
                }
                // Runs after either branch. onTimeout treats state 2 like state 3 and reports the
                // ping-step code 101.
                DownloadStatus.getInstance().state = 2;
            }
        });
    }

    @Override
    public final void stop() {
        SpeedTester speedTester = this.tester;
        if (speedTester != null) {
            // Cancels the tester first, then detaches the adapter so no further tester callbacks
            // reach the listener.
            speedTester.cancel();
            this.tester.removeListener(this.speedListener);
        }
        // stop sets the flag and cancels the timer, so a fetch still in flight returns early once
        // its request finishes.
        this.stopped = true;
        // Cancelling the timer keeps a pending timeout from posting an error after an explicit
        // stop.
        TimerCache.getInstance().cancel();
    }

    @Override
    public final void init(String key) {
    }
}
