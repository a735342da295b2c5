package com.telderex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.telderex.analytics.cache.ReportCache;
import com.telderex.analytics.report.ReportHandler;
import com.telderex.sdk.EventTrack;
import com.telderex.server.ReportServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reporting: EventTrack events go through the statistics layer and YiKeAnalytics to the report
 * server, with the common parameters added on the report thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        ReportHandler.reportUrl = server.url();
        Application app = RuntimeEnvironment.getApplication();
        EventTrack.initialize(app, "ch-1", "channel-a");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (JSONObject report : server.reports) {
            names.add(report.optString("event"));
        }
        return names;
    }

    private JSONObject await(String event) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (JSONObject report : server.reports) {
                if (event.equals(report.optString("event"))) {
                    return report;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(event + " not reported, got " + events());
    }

    @Test
    public void eventReachesTheReportServerWithCommonParams() throws Exception {
        Bundle args = new Bundle();
        args.putInt("percent", 40);
        EventTrack.event("download_forty", args);

        JSONObject report = await("download_forty");
        assertEquals(40, new JSONObject(report.getString("event_params")).getInt("percent"));
        assertEquals("ch-1", report.getString("channel_id"));
        assertEquals("channel-a", report.getString("channel"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report.getString("package_name"));
        assertEquals("Android", report.getString("app_type"));
        assertTrue(report.has("date"));
    }

    @Test
    public void failedHeartbeatIsResentAfterNetRecovery() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        ReportHandler.reportUrl = "http://127.0.0.1:" + closedPort + "/v1/stats/app";
        EventTrack.event("game_start");
        EventTrack.event("app_heartbeats");
        // one report thread: once the heartbeat is cached, both sends have failed
        for (int i = 0; i < 300 && ReportCache.getInstance().events.isEmpty(); i++) {
            Thread.sleep(20);
        }

        ReportHandler.reportUrl = server.url();
        EventTrack.event("net_recovery");
        await("app_heartbeats");
        // only the heartbeat is kept for a retry
        assertEquals("[net_recovery, app_heartbeats]", events().toString());
    }
}
