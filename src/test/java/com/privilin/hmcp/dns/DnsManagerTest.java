package com.privilin.hmcp.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.standin.CloudPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DnsManagerTest {

    private CloudPlayService service;

    @Before
    public void setUp() throws Exception {
        service = new CloudPlayService();
        HmcpRequest.sServiceUrl = service.baseUrl() + "/api";
        DnsManager.getInstance().config(3000, 50, 1000, 100, false, true, true);
        DnsManager.getInstance().reset("cloud-1");
    }

    @After
    public void tearDown() throws Exception {
        DnsManager.getInstance().release();
        service.stop();
    }

    /** Signs in and is given an instance, as a play is: the look-ups then carry its id. */
    private void play() throws InterruptedException {
        HmcpRequest request = new HmcpRequest(RuntimeEnvironment.getApplication()) { };
        AtomicBoolean signedIn = new AtomicBoolean();
        request.init("key-1", new OnInitCallBackListener() {
            @Override
            public void success() {
                signedIn.set(true);
            }

            @Override
            public void fail(String errorMessage) {
            }
        });
        waitFor(signedIn::get);
        Bundle bundle = new Bundle();
        bundle.putString("appName", "com.example.game");
        request.requestData(bundle);
        waitFor(() -> !request.getCloudId().isEmpty());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Map<String, String> resolveAsync(String... hosts) throws InterruptedException {
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        DnsManager.getInstance().getHostAddressListASync(RuntimeEnvironment.getApplication(), "test",
                Arrays.asList(hosts), result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void asyncLookupAsksTheServiceAndCachesTheAnswer() throws Exception {
        service.addHost("stream.cloud.invalid", "10.20.30.40");
        service.takeOverDns(100);
        play();

        Map<String, String> result = resolveAsync("stream.cloud.invalid", "10.0.0.9");

        assertEquals("10.20.30.40", result.get("stream.cloud.invalid"));
        assertEquals("10.0.0.9", result.get("10.0.0.9"));
        assertEquals(307, service.requests().get(2).getIntValue("action"));
        assertEquals(Collections.singletonList("10.20.30.40"),
                DnsManager.getInstance().getDnsCache().getIpListForHost(DnsManager.DnsIpType.IPV4, "stream.cloud.invalid"));
    }

    @Test
    public void ipv4PriorityStillUsesTheAddressOfAHostKnownOnlyByIpv6() {
        DnsManager.getInstance().config(3000, 50, 1000, 100, true, true, true);
        DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV6, "v6.cloud.invalid",
                Collections.singletonList("2001:db8::1"));

        assertEquals("2001:db8::1", DnsManager.getInstance().getHostAddressSync("v6.cloud.invalid"));
    }

    @Test
    public void failedIpv6AddressTurnsIpv6OffAndDropsIt() {
        DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV6, "a.cloud.invalid",
                Collections.singletonList("fe80::1"));

        DnsManager.getInstance().networkFailed("rtmp://a.cloud.invalid/live", "a.cloud.invalid", "fe80::1");

        assertEquals(false, DnsManager.getInstance().isUseIpv6());
        List<String> left = DnsManager.getInstance().getDnsCache().getIpListForHost(DnsManager.DnsIpType.IPV6, "a.cloud.invalid");
        assertTrue(left == null || left.isEmpty());
    }
}
