/*
 * Named cross-process locks held as leases, grouped by the requester's scope id and then by lock
 * key. tryLock and release both read the requester's serial from the route, the lock key from a
 * StringParcel content, and the TTL and service id from the route's extra Bundle. They throw
 * IllegalArgumentException on any missing or malformed part. LockItem objects come from a
 * synchronized pool and go back to it after a successful release. All map and item changes for one
 * key run while holding the monitor of the interned key string.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server.lock;

import android.os.Bundle;
import android.os.Parcelable;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.ext.MapExt;
import com.netease.android.extension.ext.PoolExt;
import com.netease.android.extension.ext.StringExt;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.func.NFunc1R;
import com.netease.android.extension.servicekeeper.service.ipc.parceltype.StringParcel;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

import java.util.concurrent.ConcurrentHashMap;

public class ProcessLockController implements IProcessLockController {

    /**
     * Lease length in milliseconds, used when the Bundle has no LOCK__TTL entry.
     */
    private static final int DEFAULT_TTL = 15000; // 15s

    // scopeUniqueId : Map<lockKey, LockItem>
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, LockItem<String>>> pendingLocks = new ConcurrentHashMap<String, ConcurrentHashMap<String, LockItem<String>>>();
    /**
     * 20 is passed as the pool size; the factory supplies a blank LockItem whenever the pool needs
     * a new one.
     */
    private final PoolExt.SynchronizedPool<LockItem<String>> lockItemPool = new PoolExt.SynchronizedPool<LockItem<String>>(20, new NFunc0R<LockItem<String>>() {
        @Override
        public LockItem<String> call() {
            return new LockItem<String>();
        }
    });

    @Override
    public boolean tryLock(IPCPack ipcPack) {
        IPCRoute ipcRoute = ipcPack.getIpcRoute();
        SKCSerial skcSerial = ipcRoute.getFromSKCSerial();
        String scopeUniqueId = skcSerial.getScopeUniqueId();
        // The scope id is the outer map key, so it must be present before any state is touched.
        if (scopeUniqueId == null) {
            throw new IllegalArgumentException("[ProcessLockController]tryLock, scopeUniqueId is null !");
        }
        Parcelable parcelable = ipcPack.getContent();
        if (!(parcelable instanceof StringParcel)) {
            throw new IllegalArgumentException("[ProcessLockController]tryLock, ipcPack content must instance of StringParcel !");
        }
        String lockKey = ((StringParcel)parcelable).getData();
        if (StringExt.isEmpty(lockKey)) {
            throw new IllegalArgumentException("[ProcessLockController]tryLock, ipcPack content is null !");
        }
        Bundle bundle = ipcRoute.getParamExtra();
        if (bundle == null) {
            throw new IllegalArgumentException("[ProcessLockController]tryLock, ipcPack paramExtra is null !");
        }
        // getInt returns the default when the key is absent; for example, a Bundle without
        // LOCK__TTL gives a 15000 ms lease.
        int ttl = bundle.getInt("LOCK__TTL", DEFAULT_TTL);
        String serviceUniqueId = bundle.getString("LOCK__SERVICE_UNIQUE_ID");
        if (StringExt.isBlank(serviceUniqueId)) {
            throw new IllegalArgumentException("[ProcessLockController]tryLock, ipcPack paramExtra serviceUniqueId is null !");
        }

        // Interned strings are shared across the process, so equal keys share one monitor, even
        // across scopes. Holding it across the lookup, insert and lock stops two callers from both
        // creating an item for the same key.
        synchronized (lockKey.intern()) {
            ConcurrentHashMap<String, LockItem<String>> itemMap = MapExt.computeIfAbsent(pendingLocks, scopeUniqueId, new NFunc1R<String, ConcurrentHashMap<String, LockItem<String>>>() {
                @Override
                public ConcurrentHashMap<String, LockItem<String>> call(String s) {
                    return new ConcurrentHashMap<String, LockItem<String>>();
                }
            });
            // An existing item is reused even after its lease has expired; LockItem.lock hands it
            // to the new caller in that case.
            LockItem<String> lockItem = itemMap.get(lockKey);
            if (lockItem == null) {
                // reset clears any owner and times left from an earlier use of the pooled object.
                lockItem = lockItemPool.acquire().reset(lockKey);
                itemMap.put(lockKey, lockItem);
            }
            // True for a new or expired item, or when the caller already owns it; false while
            // another owner's lease is live.
            return lockItem.lock(skcSerial, serviceUniqueId, ttl);
        }
    }

    @Override
    public boolean release(IPCPack ipcPack) {
        IPCRoute ipcRoute = ipcPack.getIpcRoute();
        SKCSerial skcSerial = ipcRoute.getFromSKCSerial();
        String scopeUniqueId = skcSerial.getScopeUniqueId();
        if (scopeUniqueId == null) {
            throw new IllegalArgumentException("[ProcessLockController]release, scopeUniqueId is null !");
        }
        Parcelable parcelable = ipcPack.getContent();
        if (!(parcelable instanceof StringParcel)) {
            throw new IllegalArgumentException("[ProcessLockController]release, ipcPack content must instance of StringParcel !");
        }
        Bundle bundle = ipcRoute.getParamExtra();
        if (bundle == null) {
            throw new IllegalArgumentException("[ProcessLockController]release, ipcPack paramExtra is null !");
        }
        String serviceUniqueId = bundle.getString("LOCK__SERVICE_UNIQUE_ID");
        if (StringExt.isBlank(serviceUniqueId)) {
            throw new IllegalArgumentException("[ProcessLockController]release, ipcPack paramExtra serviceUniqueId is null !");
        }
        String lockKey = ((StringParcel)parcelable).getData();
        if (StringExt.isEmpty(lockKey)) {
            throw new IllegalArgumentException("[ProcessLockController]release, ipcPack content is null !");
        }
        synchronized (lockKey.intern()) {
            ConcurrentHashMap<String, LockItem<String>> itemMap = pendingLocks.get(scopeUniqueId);
            // Nothing held in this scope is reported as false, not as an error.
            if (CollectionExt.isEmpty(itemMap)) {
                return false;
            }
            LockItem<String> lockItem = itemMap.get(lockKey);
            if (lockItem == null) {
                return false;
            }
            // A non-owner makes unlock throw SecurityException, which leaves the item in place;
            // otherwise unlock returns true.
            boolean released = lockItem.unlock(skcSerial, serviceUniqueId);
            if (released) {
                // The entry is removed from the map before the item returns to the pool, so no map
                // entry points at an object that may be handed out again.
                itemMap.remove(lockKey);
                lockItemPool.release(lockItem);
            }
            return released;
        }
    }

}
