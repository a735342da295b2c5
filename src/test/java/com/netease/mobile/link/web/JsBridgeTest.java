/*
 * Checks how JsBridge dispatches page messages. A JSON message naming a known method returns true,
 * while an unknown method or non-JSON text returns false. getConfigJson reports the version given
 * in BridgeConfig and orientation 1 for this activity.
 */
package com.netease.mobile.link.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @Test
    public void aPageMessageRunsTheBridgeMethodItNamesAndNothingElse() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsBridge bridge = new JsBridge(activity, new BridgeConfig(true, "a1.6.0", false), new BridgeCallback() {
        });
        assertTrue(bridge.handleMessage("{\"method\":\"getConfigJson\"}"));
        assertFalse(bridge.handleMessage("{\"method\":\"noSuchMethod\"}"));
        assertFalse(bridge.handleMessage("not json"));
        JSONObject config = new JSONObject(bridge.getConfigJson());
        assertEquals(1, config.getInt("orientation"));
        assertEquals("a1.6.0", config.getString("version"));
    }
}
