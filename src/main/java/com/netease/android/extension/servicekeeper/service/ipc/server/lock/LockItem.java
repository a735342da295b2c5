/*
 * Lease-style lock entry for one key. It records the owner as an SKCSerial plus a service id, a
 * time-to-live in milliseconds, and the time the lease was taken. lock succeeds for any caller
 * once the lease has expired, but while it is live it only confirms the current owner. unlock
 * requires the same owner, and reset prepares a pooled instance for a new key.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server.lock;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

public class LockItem <T> {

    /** lock key **/
    private T key;

    private SKCSerial skcSerial;
    private String serviceUniqueId;
    private int ttl;
    private long lastUpdateTime;

    public LockItem() {
    }

    public LockItem(T key) {
        this.key = key;
    }

    /**
     * Example: ttl 15000 taken at time 1000 expires at 16000. Before then another caller gets
     * false, and the owner gets true without lastUpdateTime being refreshed.
     */
    public synchronized boolean lock(SKCSerial skcSerial, String serviceUniqueId, int ttl) {
        if (skcSerial == null) {
            return false;
        }
        // A new or reset item has lastUpdateTime 0 and ttl 0, so it counts as expired and the
        // first caller takes it.
        if (!isExpired()) {
            return isOwner(skcSerial, serviceUniqueId);
        }
        this.skcSerial = skcSerial;
        this.serviceUniqueId = serviceUniqueId;
        this.ttl = ttl;
        this.lastUpdateTime = System.currentTimeMillis();
        return true;
    }

    public synchronized boolean unlock(SKCSerial skcSerial, String serviceUniqueId) {
        // Expiry is not checked here: only the recorded owner may unlock, even after the lease ran
        // out, and anyone else gets a SecurityException.
        if (!isOwner(skcSerial, serviceUniqueId)) {
            throw new SecurityException("[LockItem]unlock fail, the lock owner[" + this.skcSerial + ", " + this.serviceUniqueId + "], actual[" + skcSerial + ", " + serviceUniqueId + "]");
        }
        this.skcSerial = null;
        this.ttl = 0;
        this.lastUpdateTime = 0;
        return true;
    }

    public LockItem<T> reset(T key) {
        this.key = key;
        this.skcSerial = null;
        this.serviceUniqueId = null;
        this.ttl = 0;
        this.lastUpdateTime = 0;
        return this;
    }

    private boolean isExpired() {
        // The sum is computed as a long, so a large int ttl does not overflow.
        return System.currentTimeMillis() >= lastUpdateTime + ttl;
    }

    public T getKey() {
        return key;
    }

    private boolean isOwner(SKCSerial skcSerial, String serviceUniqueId) {
        return ObjectExt.isEquals(this.skcSerial, skcSerial) && ObjectExt.isEquals(this.serviceUniqueId, serviceUniqueId);
    }
}
