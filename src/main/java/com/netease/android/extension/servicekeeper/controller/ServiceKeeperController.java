/*
 * Routes each registration, lookup, proxy, subscription and lock call to one keeper, chosen by the
 * type of the unique id it is given. initialize() fills a map with one deferred factory per type:
 * proxy, observable, IPC observable and IPC lock. Each factory sits behind NLazy and runs when
 * get() is called; it builds the keeper, hands it this controller, then initializes it. The two
 * IPC keepers share a single IPC client binder, built from the application context and the
 * SKCSerial. Throwing variants raise SDKServiceKeeperException when no keeper is mapped for a
 * type, while the OrNull, OrFalse and OrIgnore variants return null, false or do nothing.
 */
package com.netease.android.extension.servicekeeper.controller;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.client.IPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.listener.OnIPCConnectListener;
import com.netease.android.extension.servicekeeper.service.ipc.lock.IPCLockServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.lock.IPCLockServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.ipc.observable.IIPCObservableServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCObservableServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCObservableServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.android.extension.servicekeeper.service.observable.IObservableServiceKeeper;
import com.netease.android.extension.servicekeeper.service.observable.ObservableServiceKeeper;
import com.netease.android.extension.servicekeeper.service.observable.ObservableServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.proxy.IProxyServiceKeeper;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceKeeper;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.android.extension.usage.NLazy;
import com.netease.android.extension.util.ELog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceKeeperController implements IServiceKeeperController, OnIPCConnectListener {
    /**
     * Holds the application context, never the context passed to the constructor; the binder
     * factory reads it.
     */
    private Context applicationContext;
    /**
     * Identifies this controller by package name, the sk string and the process id; it is passed
     * to the binder and returned by getSKCSerial().
     */
    private SKCSerial skcSerial;

    /**
     * A single binder serves both IPC keepers. The factory registers this controller as a connect
     * listener before calling initialize() on the binder. It reads applicationContext and
     * skcSerial when it runs, so it must not run before the constructor has set them.
     */
    private final NLazy<IIPCClientBinder> ipcClientBinder = new NLazy<>(new NFunc0R<IIPCClientBinder>() {
        @Override
        public IIPCClientBinder call() {
            IPCClientBinder r = new IPCClientBinder(applicationContext, skcSerial);
            r.addOnIPCConnectedListener(ServiceKeeperController.this);
            r.initialize();
            return r;
        }
    });
    /**
     * Empty until initialize() runs, so any earlier lookup throws in getServiceKeeper or returns
     * null in getServiceKeeperOrNull. Its keys are ServiceUniqueIdType values, so each type maps
     * to at most one keeper.
     */
    private ConcurrentHashMap<ServiceUniqueIdType, NLazy<IServiceKeeper>> serviceKeepers = new ConcurrentHashMap<>();

    /**
     * Because the serial includes android.os.Process.myPid(), two processes of the same app built
     * with the same sk still get different serials.
     */
    public ServiceKeeperController(@NonNull Context context, String sk) {
        this(
            context,
            new SKCSerial(context.getPackageName(), sk, android.os.Process.myPid())
        );
    }

    private ServiceKeeperController(@NonNull Context context,
                                   SKCSerial skcSerial) {
        // Keeping only the application context means a passed Activity is not held by this
        // long-lived controller.
        applicationContext = context.getApplicationContext();
        this.skcSerial = skcSerial;
    }

    @Override
    @CallSuper
    public void initialize() {
        // Clearing first means a repeat call replaces every entry with a new deferred factory, so
        // later lookups build fresh keepers.
        serviceKeepers.clear();
        initializeServiceTypes(ServiceUniqueIdType.PROXY_SERVICE_UNIQUE_ID, new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                return new ProxyServiceKeeper();
            }
        });
        initializeServiceTypes(ServiceUniqueIdType.OBSERVABLE_SERVICE_UNIQUE_ID, new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                return new ObservableServiceKeeper();
            }
        });
        initializeServiceTypes(ServiceUniqueIdType.IPC_OBSERVABLE_SERVICE_UNIQUE_ID, new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                // The binder is fetched inside the factory, so it is built only when an IPC keeper
                // is first fetched. Both IPC keepers then receive the same binder instance.
                return new IPCObservableServiceKeeper(ipcClientBinder.get());
            }
        });
        initializeServiceTypes(ServiceUniqueIdType.IPC_LOCK_UNIQUE_ID, new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                return new IPCLockServiceKeeper(ipcClientBinder.get());
            }
        });
    }

    @Override
    public SKCSerial getSKCSerial() {
        return skcSerial;
    }

    /**
     * Stores a deferred factory for one type. When the factory runs, it creates the keeper,
     * injects this controller, then calls initialize(), so the keeper can already reach the
     * controller during its own initialization. Putting an existing type replaces its earlier
     * entry.
     */
    protected void initializeServiceTypes(
            final ServiceUniqueIdType serviceUniqueIdType,
            final NFunc0R<IServiceKeeper> createServiceKeeperFunc) {

        serviceKeepers.put(serviceUniqueIdType, new NLazy(new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {

                IServiceKeeper serviceKeeper = createServiceKeeperFunc.call();
                // Injection comes before initialize() because the keeper's setup may call back
                // into this controller.
                serviceKeeper.injectServiceKeeperController(ServiceKeeperController.this);
                serviceKeeper.initialize();
                return serviceKeeper;
            }
        }));
    }

    @Override
    public IServiceTick register(IServiceTick serviceTick) throws SDKServiceKeeperException {
        // The keeper is picked by the tick's unique id type. If that type was never mapped, for
        // example before initialize(), this throws SDKServiceKeeperException before the tick is
        // touched.
        return getServiceKeeper(serviceTick.getUniqueId()).register(serviceTick);
    }

    @Override
    public IServiceTick unregister(IServiceTick serviceTick) throws SDKServiceKeeperException {
        return getServiceKeeper(serviceTick.getUniqueId()).unregister(serviceTick);
    }

    @Override
    public IServiceTick unregister(IServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException {
        // This overload unregisters by id alone, so the caller does not need the tick object it
        // registered.
        return getServiceKeeper(serviceUniqueId).unregister(serviceUniqueId);
    }

    @Override
    public void destroy() {
        // The map is cleared only after the loop, so every entry is visited first.
        if(!CollectionExt.isEmpty(serviceKeepers)) {
            for (Map.Entry<ServiceUniqueIdType, NLazy<IServiceKeeper>> entry :
                    serviceKeepers.entrySet()) {

                NLazy<IServiceKeeper> serviceKeeperNLazy = entry.getValue();

                try {
                    // Checking isTargetNull() skips keepers that were never fetched, so destroy()
                    // does not create a keeper just to destroy it.
                    if (!serviceKeeperNLazy.isTargetNull()) {
                        serviceKeeperNLazy.get().destroy();
                    }
                } catch (Throwable t) {
                    ELog.e("[ServiceKeeperController]cleanAll, error service unique id type[" + entry.getKey() + "]: ", t);
                }
            }
            // After this, every getServiceKeeper call throws and every OrNull call returns null
            // until initialize() is called again.
            serviceKeepers.clear();
        }

        // The binder is destroyed after the keepers that use it. clear() lets a later fetch build
        // a new binder, for example after initialize() runs again.
        if(!ipcClientBinder.isTargetNull()) {
            ipcClientBinder.get().destroy();
            ipcClientBinder.clear();
        }
    }

    @Override
    public <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeper(IServiceUniqueId<ServiceKeeper> uniqueId)
            throws SDKServiceKeeperException {
        // Only the id's type is used, so all ids of one type share the same keeper instance.
        return getServiceKeeper(uniqueId.getUniqueIdType());
    }

    @Override
    public <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeper(ServiceUniqueIdType serviceUniqueIdType)
            throws SDKServiceKeeperException {
        NLazy<IServiceKeeper> serviceKeeperNLazy = serviceKeepers.get(serviceUniqueIdType);
        if (serviceKeeperNLazy == null) {
            throw new SDKServiceKeeperException(
                    "[ServiceKeeperController]getServiceKeeper, ServiceKeeper not found with UniqueId type " + serviceUniqueIdType);
        }
        // The cast is unchecked; the target type comes from the caller. A keeper of another type
        // fails with ClassCastException where the caller assigns the result, not here.
        return (ServiceKeeper) serviceKeeperNLazy.get();
    }

    @Nullable
    @Override
    public <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeperOrNull(IServiceUniqueId<ServiceKeeper> uniqueId) {
        return getServiceKeeperOrNull(uniqueId.getUniqueIdType());
    }

    @Nullable
    @Override
    public <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeperOrNull(ServiceUniqueIdType serviceUniqueIdType) {
        NLazy<IServiceKeeper> serviceKeeperNLazy = serviceKeepers.get(serviceUniqueIdType);
        if (serviceKeeperNLazy == null) {
            return null;
        }
        // This still calls get(), so the keeper is built on first use here too. Errors thrown
        // while building it are not turned into null.
        return (ServiceKeeper) serviceKeeperNLazy.get();
    }


    /* Proxy Service */
    @NonNull
    @Override
    public <T> T obtainProxy(@NonNull ProxyServiceUniqueId<T> proxyServiceUniqueId) throws SDKServiceKeeperException {
        // Lookup and proxy creation both throw SDKServiceKeeperException, so callers cannot tell
        // whether the keeper or the proxy was missing.
        return getServiceKeeper(proxyServiceUniqueId).obtainProxy(proxyServiceUniqueId);
    }

    @Nullable
    @Override
    public <T> T obtainProxyOrNull(@NonNull ProxyServiceUniqueId<T> proxyServiceUniqueId) {
        // The target type IProxyServiceKeeper drives the generic cast in getServiceKeeperOrNull.
        IProxyServiceKeeper proxyServiceKeeper = getServiceKeeperOrNull(proxyServiceUniqueId);
        if (proxyServiceKeeper == null) {
            return null;
        }
        // A missing keeper and a missing proxy both come back as null.
        return proxyServiceKeeper.obtainProxyOrNull(proxyServiceUniqueId);
    }

    @Override
    public <Emit> boolean subscribe(@NonNull ObservableServiceUniqueId<Emit> observableServiceUniqueId,
                                    @NonNull ServiceSubscriber<Emit> serviceSubscriber) throws SDKServiceKeeperException {
        return getServiceKeeper(observableServiceUniqueId).subscribe(observableServiceUniqueId, serviceSubscriber);
    }

    @Override
    public <Emit> boolean subscribeOrFalse(@NonNull ObservableServiceUniqueId<Emit> observableServiceUniqueId,
                                           @NonNull ServiceSubscriber<Emit> serviceSubscriber) {
        IObservableServiceKeeper observableServiceKeeper = getServiceKeeperOrNull(observableServiceUniqueId);
        // Short-circuit evaluation returns false without calling subscribeOrFalse when no
        // observable keeper is mapped.
        return observableServiceKeeper != null &&
                observableServiceKeeper.subscribeOrFalse(observableServiceUniqueId, serviceSubscriber);
    }

    @Override
    public <Emit> boolean unsubscribe(@NonNull ObservableServiceUniqueId<Emit> observableServiceUniqueId,
                                      @NonNull ServiceSubscriber<Emit> serviceSubscriber) throws SDKServiceKeeperException {
        return getServiceKeeper(observableServiceUniqueId).unsubscribe(observableServiceUniqueId, serviceSubscriber);
    }

    @Override
    public <Emit> boolean unsubscribeOrFalse(@NonNull ObservableServiceUniqueId<Emit> observableServiceUniqueId,
                                             @NonNull ServiceSubscriber<Emit> serviceSubscriber) {
        IObservableServiceKeeper observableServiceKeeper = getServiceKeeperOrNull(observableServiceUniqueId);
        // False covers both a missing keeper and a false result from the keeper itself.
        return observableServiceKeeper != null &&
                observableServiceKeeper.unsubscribeOrFalse(observableServiceUniqueId, serviceSubscriber);
    }

    @Override
    public <Emit extends Parcelable> boolean subscribe(@NonNull IPCObservableServiceUniqueId<Emit> ipcObservableServiceUniqueId,
                                                       @NonNull IPCServiceSubscriber<Emit> ipcServiceSubscriber) throws SDKServiceKeeperException {
        // The Parcelable bound on Emit selects this IPC overload over the in-process observable
        // one; the IPC keeper it reaches builds the shared binder on first use.
        return getServiceKeeper(ipcObservableServiceUniqueId).subscribe(ipcObservableServiceUniqueId, ipcServiceSubscriber);
    }

    @Override
    public <Emit extends Parcelable> boolean subscribeOrFalse(@NonNull IPCObservableServiceUniqueId<Emit> ipcObservableServiceUniqueId,
                                                              @NonNull IPCServiceSubscriber<Emit> ipcServiceSubscriber) {
        IIPCObservableServiceKeeper ipcObservableServiceKeeper = getServiceKeeperOrNull(ipcObservableServiceUniqueId);
        // Returns false without any IPC work when no IPC observable keeper is mapped.
        return ipcObservableServiceKeeper != null &&
                ipcObservableServiceKeeper.subscribeOrFalse(ipcObservableServiceUniqueId, ipcServiceSubscriber);
    }

    @Override
    public <Emit extends Parcelable> boolean unsubscribe(@NonNull IPCObservableServiceUniqueId<Emit> ipcObservableServiceUniqueId,
                                                         @NonNull IPCServiceSubscriber<Emit> ipcServiceSubscriber) throws SDKServiceKeeperException {
        // Routed through the IPC observable keeper, which shares its binder with the lock keeper.
        return getServiceKeeper(ipcObservableServiceUniqueId).unsubscribe(ipcObservableServiceUniqueId, ipcServiceSubscriber);
    }

    @Override
    public <Emit extends Parcelable> boolean unsubscribeOrFalse(@NonNull IPCObservableServiceUniqueId<Emit> ipcObservableServiceUniqueId,
                                                                @NonNull IPCServiceSubscriber<Emit> ipcServiceSubscriber) {
        IIPCObservableServiceKeeper ipcObservableServiceKeeper = getServiceKeeperOrNull(ipcObservableServiceUniqueId);
        // False here may mean either no mapped keeper or a false result from the keeper's
        // unsubscribeOrFalse.
        return ipcObservableServiceKeeper != null &&
                ipcObservableServiceKeeper.unsubscribeOrFalse(ipcObservableServiceUniqueId, ipcServiceSubscriber);
    }

    /* IPC Lock Service */
    @Override
    public void tryLock(@NonNull IPCLockServiceUniqueId lockServiceUniqueId,
                        String tag,
                        int lockResetMillis,
                        NFuncB onLockResetFunc) throws SDKServiceKeeperException {
        // Fetching the lock keeper can build the shared IPC binder, and the binder's initialize()
        // runs before the lock request is passed on.
        getServiceKeeper(lockServiceUniqueId).tryLock(lockServiceUniqueId, tag, lockResetMillis, onLockResetFunc);
    }

    @Override
    public void tryLockOrIgnore(@NonNull IPCLockServiceUniqueId lockServiceUniqueId,
                                String tag,
                                int lockResetMillis,
                                NFuncB onLockResetFunc) {
        // When no lock keeper is mapped, the request is dropped silently and onLockResetFunc is
        // never passed on.
        IPCLockServiceKeeper ipcLockServiceKeeper = getServiceKeeperOrNull(lockServiceUniqueId);
        if(ipcLockServiceKeeper != null) {
            ipcLockServiceKeeper.tryLockOrIgnore(lockServiceUniqueId, tag, lockResetMillis, onLockResetFunc);
        }
    }

    @Override
    public void release(@NonNull IPCLockServiceUniqueId lockServiceUniqueId,
                        String tag,
                        NFuncB onLockResetFunc) throws SDKServiceKeeperException {
        // The tag and onLockResetFunc are passed unchanged to the lock keeper, which handles
        // matching them to a held lock.
        getServiceKeeper(lockServiceUniqueId).release(lockServiceUniqueId, tag, onLockResetFunc);
    }

    @Override
    public void releaseOrIgnore(@NonNull IPCLockServiceUniqueId lockServiceUniqueId,
                                String tag,
                                NFuncB onLockResetFunc) {
        // The request is ignored when the lock type has no mapped keeper, for example after
        // destroy().
        IPCLockServiceKeeper ipcLockServiceKeeper = getServiceKeeperOrNull(lockServiceUniqueId);
        if(ipcLockServiceKeeper != null) {
            ipcLockServiceKeeper.releaseOrIgnore(lockServiceUniqueId, tag, onLockResetFunc);
        }
    }

    // OnIPCConnectListener

    @Override
    public void onIPCConnected() {

    }

    /**
     * These listener callbacks come from the binder, which registers this controller in the binder
     * factory. All four bodies are empty, so connection changes cause no action here.
     */
    @Override
    public void onIPCDisconnected() {

    }

    @Override
    public void onIPCAttached() {

    }

    @Override
    public void onIPCDetached() {

    }
}
