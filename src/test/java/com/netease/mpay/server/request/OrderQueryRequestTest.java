package com.netease.mpay.server.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.widget.net.Endpoint;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderQueryRequestTest {
    @Test
    public void queriesThePayOrderAndReadsItsStatus() throws Exception {
        OrderQueryRequest request = new OrderQueryRequest("g1", "mpay-7", "tok", "pay-9");

        assertEquals(ServerUrls.getServerUrl() + "/games/g1/orders/pay-9.json", request.getUrl(null, null));
        ArrayList<Endpoint> params = request.buildParams(RuntimeEnvironment.getApplication(), "g1", null, "netease");
        assertEquals("id", params.get(0).getName());
        assertEquals("mpay-7", params.get(0).getValue());
        assertEquals("game_id", params.get(2).getName());
        assertEquals("g1", params.get(2).getValue());

        StatusResponse status = (StatusResponse) request.parse(RuntimeEnvironment.getApplication(), new JSONObject(
                "{\"order\":{\"status\":2,\"reason\":\"paid\",\"pay_amount\":\"6.00\",\"need_repay\":1}}"));
        assertEquals(2, status.code);
        assertEquals("paid", status.message);
        assertEquals("6.00", status.detail);
        assertTrue(status.retryable);
    }
}
