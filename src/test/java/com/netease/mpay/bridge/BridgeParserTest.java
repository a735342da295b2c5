/*
 * Checks the two-step reading of a pay plugin's JSON answer: parsePayResult extracts the result
 * string, and parseParams splits its key={value} pairs into a map, turning empty braces into empty
 * strings and keeping inner quotes.
 */
package com.netease.mpay.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeParserTest {
    @Test
    public void readsTheAlipayStatusTheCloudPluginHandsBack() {
        String plugin = "{\"result\":\"resultStatus={9000};memo={};result={out_trade_no=\\\"o1\\\"}\",\"memo\":\"ok\"}";

        Map<String, String> result = BridgeParser.parseParams(BridgeParser.parsePayResult(plugin).getResult());

        assertEquals("9000", result.get("resultStatus"));
        assertEquals("", result.get("memo"));
        assertEquals("out_trade_no=\"o1\"", result.get("result"));
        // Input that is not JSON yields null rather than throwing.
        assertNull(BridgeParser.parsePayResult("not json"));
    }
}
