/*
 * Checks that WeixinPayRequest.parse picks its response type from trade_type. A value of 2 reads
 * h5_params into an SmsCodeResponse, 4 reads sdk_params into an SdkPayResponse, and 3 throws a
 * JSONException.
 */
package com.netease.mpay.server.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.mpay.server.response.SdkPayResponse;
import com.netease.mpay.server.response.SmsCodeResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayRequestTest {
    @Test
    public void readsTheWebOrTheAppPaymentByTradeType() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WeixinPayRequest request = new WeixinPayRequest("g1", "u1", "tok", "o1", true);

        SmsCodeResponse web = (SmsCodeResponse) request.parse(context, new JSONObject(
                "{\"trade_type\":2,\"h5_params\":{\"pay_url\":\"https://pay/1\",\"deeplink_pattern\":\"weixin://\"}}"));
        // The web payment reuses SmsCodeResponse's fields: phone holds the pay URL and code holds
        // the deeplink pattern.
        assertEquals("https://pay/1", web.phone);
        assertEquals("weixin://", web.code);

        SdkPayResponse app = (SdkPayResponse) request.parse(context, new JSONObject(
                "{\"trade_type\":4,\"sdk_params\":{\"app_id\":\"wx1\",\"partner_id\":\"p\",\"prepay_id\":\"pp\","
                        + "\"package_value\":\"Sign=WXPay\",\"nonce_str\":\"n\",\"time_stamp\":\"1\",\"sign\":\"s\"}}"));
        // The trade type is carried into type, so 4 stays 4.
        assertEquals(4, app.type);
        assertEquals("pp", app.prepayId);
        assertEquals("Sign=WXPay", app.packageValue);

        // Trade type 3 matches neither branch, so parse must throw, and the exception must have a
        // non-empty message.
        try {
            request.parse(context, new JSONObject("{\"trade_type\":3}"));
            fail("an unknown trade type is a server error");
        } catch (JSONException expected) {
            assertTrue(expected.getMessage().length() > 0);
        }
    }
}
