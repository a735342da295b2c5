/*
 * Server side of a binder IPC channel. Clients attach under a scope id, and the server keeps one
 * set of client binder wrappers per scope. Messages passed to send go to a message controller
 * together with the whole map of scopes to subscribers. Each attached binder gets a death
 * recipient, stored per scope, that drops it from its set if the client process dies; detach
 * removes the subscriber and unlinks its recipient directly. Lock requests go to a lazily created
 * lock controller, and attach, detach, tryLock and release report back through their callback when
 * one is given.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server;

import android.os.IBinder;
import android.os.RemoteException;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.ext.MapExt;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.func.NFunc1R;
import com.netease.android.extension.servicekeeper.service.ipc.server.lock.IProcessLockController;
import com.netease.android.extension.servicekeeper.service.ipc.server.lock.ProcessLockController;
import com.netease.android.extension.servicekeeper.service.ipc.server.message.IMessageController;
import com.netease.android.extension.servicekeeper.service.ipc.server.message.MessageController;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFunc;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.android.extension.usage.NLazy;
import com.netease.android.extension.util.ELog;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Binder stub; incoming calls arrive on binder threads, so several methods may run at once, which
 * is why the maps are concurrent.
 */
public class IPCServerBinder extends IPCServer.Stub {

    // scopeUniqueId : Set<ClientBinderWrapper>
    private final ConcurrentHashMap<String, Set<ClientBinderWrapper>> subscribers =
            new ConcurrentHashMap<String, Set<ClientBinderWrapper>>();

    // scopeUniqueId : (ClientBinderWrapper : DeathRecipient)
    private final ConcurrentHashMap<String, ConcurrentHashMap<ClientBinderWrapper, IBinder.DeathRecipient>> deathRecipients =
            new ConcurrentHashMap<String, ConcurrentHashMap<ClientBinderWrapper, IBinder.DeathRecipient>>();

    /**
     * Built on the first send and reused after that; it is handed the same subscribers map that
     * attach and detach change.
     */
    private final NLazy<IMessageController> messageController = new NLazy<IMessageController>(new NFunc0R<IMessageController>() {
        @Override
        public IMessageController call() {
            return new MessageController();
        }
    });

    /**
     * Built on the first tryLock or release and shared by both, so a release reaches the same
     * controller that took the lock.
     */
    private final NLazy<IProcessLockController> processLockController = new NLazy<IProcessLockController>(new NFunc0R<IProcessLockController>() {
        @Override
        public IProcessLockController call() {
            return new ProcessLockController();
        }
    });

    @Override
    public void attach(SKCSerial skcSerial, final ClientBinderWrapper clientBinderWrapper, IPCFunc backPack) throws RemoteException {
        final String scopeUniqueId = skcSerial.getScopeUniqueId();
        final Set<ClientBinderWrapper> clientBinderWrappers;
        // Getting or creating the set and adding to it happen under the same lock as detach's
        // removal of an empty scope, so detach cannot drop the set between those two steps and
        // lose the new subscriber.
        synchronized (subscribers) {
            // One set per scope; a CopyOnWriteArraySet keeps subscribers in attach order.
            clientBinderWrappers = MapExt.computeIfAbsent(subscribers, scopeUniqueId, new NFunc1R<String, Set<ClientBinderWrapper>>() {
                @Override
                public Set<ClientBinderWrapper> call(String s) {
                    return new CopyOnWriteArraySet<ClientBinderWrapper>();
                }
            });
            // add returns false when an equal wrapper is already in this scope; attach then throws
            // before linking a death recipient or calling back.
            if (!clientBinderWrappers.add(clientBinderWrapper)) {
                throw new SecurityException("Duplicate skcSerial in multi binderWrapper !");
            }
        }
        // If linkToDeath fails, for example because the client is already dead, the error is only
        // logged and the wrapper stays subscribed without a recipient.
        try {
            /* 注册死亡 Hook，进程死亡时候将死亡的 subscriber 移除 */
            IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    ELog.w("[IPCServerBinder]ClientBinder died, removed from subscribers! " + clientBinderWrapper);
                    // Removes from the set captured at attach time, not from a fresh lookup by
                    // scope.
                    clientBinderWrappers.remove(clientBinderWrapper);
                    // The two-argument remove deletes the entry only while it still maps to this
                    // recipient, so a recipient from a later attach of an equal wrapper is kept.
                    deathRecipientsOf(scopeUniqueId).remove(clientBinderWrapper, this);
                    try {
                        clientBinderWrapper.getBinder().unlinkToDeath(this, 0);
                    } catch (Throwable throwable) {
                        ELog.e("[IPCServerBinder]ClientBinder died, unlinkToDeath error: " , throwable);
                    }
                }
            };
            clientBinderWrapper.getBinder().linkToDeath(deathRecipient, 0);
            // Stored so detach can unlink this exact instance; unlinkToDeath needs the object that
            // was passed to linkToDeath.
            deathRecipientsOf(scopeUniqueId).put(clientBinderWrapper, deathRecipient);
        } catch (Throwable throwable) {
            ELog.e("[IPCServerBinder]attach, linkToDeath error: " , throwable);
        }
        if (ELog.showLog()) {
            ELog.i("[IPCServerBinder]ipcServerBinder.attach, clientBinders(size: " + subscribers.size() + "): " + subscribers);
        }
        if (backPack != null) {
            backPack.onCall();
        }
    }

    @Override
    public void detach(SKCSerial skcSerial, ClientBinderWrapper clientBinderWrapper, IPCFunc backPack) throws RemoteException {
        String scopeUniqueId = skcSerial.getScopeUniqueId();
        // Shares attach's lock; emptying a scope removes its key, so the next attach for that
        // scope starts a new set.
        synchronized (subscribers) {
            Set<ClientBinderWrapper> clientBinderWrappers = subscribers.get(scopeUniqueId);
            if (clientBinderWrappers != null) {
                clientBinderWrappers.remove(clientBinderWrapper);
                if (CollectionExt.isEmpty(clientBinderWrappers)) {
                    subscribers.remove(scopeUniqueId);
                }
            }
        }
        // Null when linking failed or the death recipient already removed itself; in that case
        // there is nothing to unlink.
        IBinder.DeathRecipient deathRecipient = deathRecipientsOf(scopeUniqueId).remove(clientBinderWrapper);
        if (deathRecipient != null) {
            try {
                clientBinderWrapper.getBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Throwable throwable) {
                ELog.e("[IPCServerBinder]detach, unlinkToDeath error: " , throwable);
            }
        }
        if (ELog.showLog()) {
            ELog.i("[IPCServerBinder]ipcServerBinder.detach, clientBinders(size: " + subscribers.size() + "): " + subscribers);
        }
        if (backPack != null) {
            backPack.onCall();
        }
    }

    @Override
    public void send(String serviceUniqueId, String msgCategory, IPCPack ipcPack) throws RemoteException {
        // Receivers are chosen inside the controller from the full scope map, the service id and
        // the category.
        messageController.get().handleMessage(subscribers, serviceUniqueId, msgCategory, ipcPack);
    }

    @Override
    public void tryLock(IPCPack ipcPack, IPCFuncB backPack) throws RemoteException {
        // The result reaches the client only through backPack; without one it is dropped.
        boolean locked = processLockController.get().tryLock(ipcPack);
        if (backPack != null) {
            backPack.onCall(locked);
        }
    }

    @Override
    public void release(IPCPack ipcPack, IPCFuncB backPack) throws RemoteException {
        // As in tryLock, the result is returned only through the callback.
        boolean released = processLockController.get().release(ipcPack);
        if (backPack != null) {
            backPack.onCall(released);
        }
    }

    /**
     * Gets or creates a scope's recipient map without locking. If two threads both see null, each
     * builds a map; putIfAbsent keeps the first, and the second thread gets that map back as
     * existing and uses it, so both add to the same map.
     */
    private ConcurrentHashMap<ClientBinderWrapper, IBinder.DeathRecipient> deathRecipientsOf(String scopeUniqueId) {
        ConcurrentHashMap<ClientBinderWrapper, IBinder.DeathRecipient> recipients = deathRecipients.get(scopeUniqueId);
        if (recipients == null) {
            recipients = new ConcurrentHashMap<ClientBinderWrapper, IBinder.DeathRecipient>();
            ConcurrentHashMap<ClientBinderWrapper, IBinder.DeathRecipient> existing = deathRecipients.putIfAbsent(scopeUniqueId, recipients);
            if (existing != null) {
                recipients = existing;
            }
        }
        return recipients;
    }

}
