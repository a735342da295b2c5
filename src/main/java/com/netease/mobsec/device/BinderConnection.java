/*
 * Hands the bound service's binder to a caller that waits for it: onServiceConnected stores the
 * binder and opens a one-shot latch that getBinder waits on.
 */
package com.netease.mobsec.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Waits (up to 3 s) for the bound service's binder. */
final class BinderConnection implements ServiceConnection {
    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile IBinder binder;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
        connected.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    IBinder getBinder() throws InterruptedException {
        // The wait ends after 3 seconds even without a connection, and null is then returned; the
        // latch is never reset.
        connected.await(3, TimeUnit.SECONDS);
        return binder;
    }
}
