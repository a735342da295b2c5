/*
 * Checks that ContractSignMethodsRequest.parse keeps only the sign methods whose response_type it
 * recognises, maps each one to a LoginMethodCodes.PayType and keeps their order.
 */
package com.netease.mpay.server.request;

import static org.junit.Assert.assertEquals;

import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.SignMethods;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContractSignMethodsRequestTest {
    @Test
    public void methodsOfUnknownTypeAreDropped() throws Exception {
        // One template for all three items, so they differ only in sign_type and response_type.
        String item = "{\"sign_type\":%d,\"sign_type_name\":\"n\",\"sign_method\":1,\"sign_method_name\":\"m\",\"response_type\":\"%s\"}";
        JSONObject data = new JSONObject("{\"sign_methods\":[" + String.format(item, 1, "qrcode") + ","
                + String.format(item, 2, "sms") + "," + String.format(item, 3, "url") + "]}");

        SignMethods methods = (SignMethods) new ContractSignMethodsRequest("dev", "tok")
                .parse(RuntimeEnvironment.getApplication(), data);

        // Of qrcode, sms and url, the sms entry is dropped, which leaves sign_type 1 first and the
        // url method second.
        assertEquals(2, methods.methods.size());
        assertEquals(1, methods.methods.get(0).id);
        assertEquals(LoginMethodCodes.PayType.QR_CODE, methods.methods.get(0).payType);
        assertEquals(LoginMethodCodes.PayType.URL, methods.methods.get(1).payType);
    }
}
