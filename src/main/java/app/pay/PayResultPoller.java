/*
 * Polls get_market_position.htm for the result page's marketing URL and loads the first URL
 * returned into PayResultFragment. It makes at most three requests, one second apart. start resets
 * the counter and the stopped flag, so it can run again after stop. stop cancels pending retries
 * on the main-thread Handler and makes any late answer ignored.
 */
package app.pay;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Asks for the result page's marketing page (get_market_position.htm, position "3") a few times
 * until the server has one, and loads it into the result page.
 */
public class PayResultPoller {
    private static final int TIMES = 3;
    private static final long INTERVAL = 1000;
    private final PayResultFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int count;
    private boolean stopped;

    public PayResultPoller(PayResultFragment fragment) {
        this.fragment = fragment;
    }

    public void start() {
        stopped = false;
        count = 0;
        poll();
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void poll() {
        // Polling ends quietly once the fragment has no activity, for example after it is
        // detached.
        if (stopped || fragment.getActivity() == null) {
            return;
        }
        // count rises before each request, so with TIMES at 3 the third empty answer ends polling.
        count++;
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "position", "3");
        HttpClient.startRequest("get_market_position.htm", json, false, null, new NetCallback<ResultPage>() {
            @Override
            public void success(FragmentActivity activity, ResultPage result) {
                // An answer arriving after stop is dropped.
                if (stopped) {
                    return;
                }
                if (result != null && result.url != null) {
                    fragment.loadUrl(result.url);
                } else if (count < TIMES) {
                    // Retries run on the main looper, one INTERVAL after the empty answer.
                    handler.postDelayed(PayResultPoller.this::poll, INTERVAL);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Failures are swallowed, and since only success schedules a retry, a failed
                // request ends polling.
                return true;
            }
        });
    }

    static class ResultPage {
        String url;
    }
}
