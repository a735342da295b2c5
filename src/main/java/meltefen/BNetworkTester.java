/*
 * Runs a two-stage check of whether a connected TCP link is still alive, driven by timeout events
 * passed to onTimeout. While not testing, each timeout on a live connection adds to
 * continuousTimeoutCount, and reaching the configured threshold starts a test with a heartbeat.
 * During a test, timeouts go to onHeartbeatTimeout, which resends the heartbeat on the first
 * heartbeat timeout and drops and reopens the link on the second. Only reset() sets the counters
 * back to zero.
 */
package meltefen;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;

public class BNetworkTester {
    /**
     * True from the moment the threshold is reached until reset(); it decides whether onTimeout
     * counts the timeout or hands it off.
     */
    public Boolean testing = false;
    public int continuousTimeoutCount = 0;
    public int heartbeatTimeoutCount = 0;

    public BNetworkTester() {
    }

    public void reset() {
        Log.i("TAG_CONNECT", "resetBNetworktestState", false);
        this.continuousTimeoutCount = 0;
        this.testing = false;
        this.heartbeatTimeoutCount = 0;
    }

    /**
     * Counts only timeouts with sid 6144 and cid 5; other timeouts during a test are ignored.
     */
    public final void onHeartbeatTimeout(TCPTimeoutEvent event) {
        if (this.testing && event.sid == 6144 && event.cid == 5) {
            ++this.heartbeatTimeoutCount;
            Log.i("TAG_CONNECT", StringUtils2.newBuilder("bNetworkTesting heartBeatTimeoutCount: ").append(this.heartbeatTimeoutCount).toString(), true);
            if (this.heartbeatTimeoutCount == 1) {
                Log.i("TAG_CONNECT", "bNetworkTesting sendHeartbeat2", true);
                TCPClient.getInstance(AppContextHolder.getContext()).startHeartbeat();
            } else if (this.heartbeatTimeoutCount == 2) {
                Log.i("TAG_CONNECT", "bNetworkTesting disconnect", true);
                // State is cleared before the disconnect, so the new connection begins with
                // testing off and both counts at zero.
                this.reset();
                TCPClient.getInstance(AppContextHolder.getContext()).disconnect("【断网检测】超时-断开tcp连接");
                TCPClient.getInstance().startConnectTcp(AppContextHolder.getContext(), "test network");
                Log.i("TAG_CONNECT", "bNetworkTesting reconnect tcp", true);
                CrashReporter.reportNetworkTestReconnect(AppContextHolder.getContext(),
                        TCPClient.getInstance().getIp(),
                        TCPClient.getInstance().getPort(),
                        true);
            }

        }
    }

    public void onTimeout(TCPTimeoutEvent event) {
        // With no connection there is nothing to probe, so a running test is abandoned; a
        // continuousTimeoutCount built up while not testing stays as it is.
        if (!TCPClient.getInstance().isConnected()) {
            if (this.testing) {
                this.reset();
            }
            return;
        }
        synchronized (this) {
            Log.i("TAG_CONNECT", "bNetworkTest isBNetworkTesting: " + this.testing, false);
            if (!this.testing) {
                int startTestCount = OnlineAppConfig.getIntValue("start_tcp_b_testing_timeout_count", 0);
                // A missing or non-positive setting falls back to 2, so the test starts on the
                // second counted timeout.
                if (startTestCount <= 0) {
                    startTestCount = 2;
                }

                ++this.continuousTimeoutCount;
                Log.i("TAG_CONNECT", "bNetworkTest startTestCount: " + startTestCount + " continuousTimeoutCount: " + this.continuousTimeoutCount, false);
                if (this.continuousTimeoutCount >= startTestCount) {
                    this.testing = true;
                    Log.i("TAG_CONNECT", "bNetworkTest sendHeartbeat1", false);
                    TCPClient.getInstance(AppContextHolder.getContext()).startHeartbeat();
                    CrashReporter.reportNetworkTestStart(AppContextHolder.getContext(),
                            TCPClient.getInstance().getIp(),
                            TCPClient.getInstance().getPort());
                }
            } else {
                this.onHeartbeatTimeout(event);
            }
        }
    }
}
