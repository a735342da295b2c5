/*
 * Checks that CloudGameAdapter loads a CloudGame host from its class name and turns the host's
 * success and failure callbacks into one JSON shape for a BridgeCallback. On success that is code
 * 0 with the request under data; on failure it is the host's own code and msg. When the named
 * class cannot be found, the adapter reports itself disabled and gives default as its key.
 */
package com.netease.mpay.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudGameAdapterTest {
    /** The cloud-play host's side, named to the adapter by class. */
    public static class Host implements CloudGame {
        public void init(Context context, CloudCallBack callback) {
        }

        public boolean isEnable() {
            return true;
        }

        public String getDeviceInfo() {
            return "cloud-device";
        }

        /**
         * Action 1 echoes the request back as a success and any other action fails with code 7, so
         * one host covers both result paths; both callbacks fire before execute returns.
         */
        public boolean execute(Context context, int actionType, JSONObject reqParams, CloudCallBack callback) {
            if (actionType == 1) {
                callback.onSuccess(reqParams);
            } else {
                callback.onFailed(7, "refused", null);
            }
            return true;
        }

        public String getKey() {
            return "host";
        }
    }

    @Test
    public void wrapsTheHostsAnswersAndFallsBackWhenNoHostLoads() throws Exception {
        // Slot 0 receives the success answer and slot 1 the failure answer; the asserts read them
        // right after execute2 returns, so they rely on the host calling back synchronously.
        final JSONObject[] answers = new JSONObject[2];
        CloudGameAdapter adapter = new CloudGameAdapter(Host.class.getName());
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(adapter.isEnable2());
        adapter.execute2(context, 1, new JSONObject("{\"order\":\"o1\"}"), new BridgeCallback() {
            public void onResult(JSONObject result) {
                answers[0] = result;
            }
        });
        adapter.execute2(context, 2, new JSONObject(), new BridgeCallback() {
            public void onResult(JSONObject result) {
                answers[1] = result;
            }
        });
        assertEquals(0, answers[0].getInt("code"));
        assertEquals("o1", answers[0].getJSONObject("data").getString("order"));
        assertEquals(7, answers[1].getInt("code"));
        assertEquals("refused", answers[1].getString("msg"));

        // A class name that resolves to nothing exercises the fallback path, and no exception
        // reaches the test.
        CloudGameAdapter missing = new CloudGameAdapter("com.example.NoSuchHost");
        assertFalse(missing.isEnable2());
        assertEquals("default", missing.getKey2());
    }
}
