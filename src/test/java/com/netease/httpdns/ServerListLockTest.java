package com.netease.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.client.IPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.lock.IPCLockService;
import com.netease.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.provider.dal.DNSCacheOpenHelper;
import com.netease.httpdns.provider.dal.manager.DNSServerManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.util.NetworkUtil;
import com.netease.httpdns.util.S;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServerListLockTest {

    /**
     * While another process holds the server-list lock, this one takes the list that process stored.
     * The other process has both before this one starts: this one's own request comes two seconds
     * after its start on a real clock, and would take the lock first on a slow machine.
     */
    @Test
    public void lockHeldElsewhereUsesStoredServerList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IPCCommunicationAndroidService.class),
                Robolectric.setupService(IPCCommunicationAndroidService.class).onBind(null));

        // the SDK in another process of the app: it holds the lock and has stored its list (its own
        // helper on the same database, keyed by the network: the test device's has no type name)
        IPCClientBinder other = new IPCClientBinder(app,
                new SKCSerial(app.getPackageName(), "SCOPE_UNIQUE_ID_HTTP_DNS_SDK", 54321));
        other.initialize();
        waitFor(() -> other.getIPCServerOrNull() != null);
        IPCLockService otherLock = new IPCLockService(S.Service.SUID_IPC_LOCK_REQUEST);
        otherLock.injectIpcClientBinder(other);
        final AtomicBoolean locked = new AtomicBoolean();
        otherLock.tryLock("HTTP_DNS_SERVER_REQUEST", 60000, new NFuncB() {
            @Override
            public void call(boolean b) {
                locked.set(b);
            }
        });
        assertTrue(locked.get());
        new DNSCacheOpenHelper(app).init();
        DNSServerManager.getInstance().createOrUpdate(new DNSServer(NetworkUtil.NONE,
                "{\"prefer\":\"ipv4\",\"servers\":[{\"host\":\"127.0.0.9\",\"port\":\"443\"}]}", IpStackType.NETWORK_IPV4));

        HttpDnsService.getInstance().init(app, new DnsOptions.Builder().build());
        waitFor(() -> "127.0.0.9:443".equals(ServerCacheManager.getInstance().getRequestUrl(false, null)));
        assertEquals(IpStackType.NETWORK_IPV4, ServerCacheManager.getInstance().getCurrentIpStackType());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
