package com.netease.ntunisdk;

import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.HttpDnsCallBack;
import com.netease.ntunisdk.stub.HttpDnsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    private HttpDnsServer server;

    @Before
    public void setUp() throws Exception {
        // project and token as res/raw/unisdk_httpdns_config gives them
        server = new HttpDnsServer("dtws", "dtws-httpdns-token", "httpdns-node.example");
        server.addDomain("aas.game.example", "10.1.2.3");
        ExampleHosts.routeTo(server.getPort());
        HttpDnsAgent.initHttpDns(RuntimeEnvironment.getApplication(), "key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFailedHostIsResolvedAgainThroughHttpDns() {
        ResolveDnsResult result = HttpDnsAgent.resolveDnsResult("https://aas.game.example/client_enter");
        assertNotNull(result);
        assertEquals("aas.game.example", result.host);
        assertEquals("10.1.2.3", result.ip);
    }

    @Test
    public void anUnknownDomainReportsTheServerStatus() throws Exception {
        final int[] code = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        HttpDNSProxy.getInstance().httpdns(new JSONObject().put("domain", "https://nowhere.example/x").put("httpdnsonly", "true"),
                new HttpDnsCallBack() {
                    @Override
                    public void onResult(int resultCode, JSONObject result) {
                        code[0] = resultCode;
                        done.countDown();
                    }
                });
        done.await(15, TimeUnit.SECONDS);
        // 1 (httpdns failed) * 10000 + the server's status
        assertEquals(10404, code[0]);
    }

    @Test
    public void aPlainHostNameHoldingTheLettersHttpIsResolved() throws Exception {
        server.addDomain("httpcdn.game.example", "10.1.2.4");
        final int[] code = {-1};
        final JSONObject[] answer = {null};
        final CountDownLatch done = new CountDownLatch(1);
        HttpDNSProxy.getInstance().httpdns(new JSONObject().put("domain", "httpcdn.game.example").put("httpdnsonly", "true"),
                new HttpDnsCallBack() {
                    @Override
                    public void onResult(int resultCode, JSONObject result) {
                        code[0] = resultCode;
                        answer[0] = result;
                        done.countDown();
                    }
                });
        done.await(15, TimeUnit.SECONDS);
        assertEquals(0, code[0]);
        assertEquals("10.1.2.4", answer[0].getJSONObject("httpdnsips").getJSONArray("ips").getString(0));
    }
}
