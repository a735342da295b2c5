/*
 * Keeps this process connected to a bound Android service that acts as an IPC server, and routes
 * the messages the server sends back to local services. connect creates a wrapper around the local
 * client binder and binds the service. When the binding arrives, the server proxy is stored and
 * the wrapper is attached under the serial. Incoming packs go to every bound service keeper that
 * holds a message tick for the given id. Weakly held listeners hear of connect, attach, detach and
 * disconnect. An unexpected disconnect triggers a detach and a reconnect, while destroy detaches,
 * unbinds and drops all keepers.
 */
package com.netease.android.extension.servicekeeper.service.ipc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.base.message.IIPCMessageServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.listener.OnIPCConnectListener;
import com.netease.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCClient;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFunc;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.android.extension.util.ELog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class IPCClientBinder implements IIPCClientBinder {
    private Context applicationContext;
    private SKCSerial skcSerial;
    private boolean connected;
    private boolean attached;

    /**
     * Created lazily by addOnIPCConnectedListener and null until then, which is why every
     * notification loop first checks isEmpty. Weak references let listeners be collected; cleared
     * entries are skipped when notifying, and registration order is the notification order.
     */
    private Set<WeakReference<OnIPCConnectListener>> onIPCConnectedListeners;
    /**
     * A copy-on-write set lets keepers be added or removed while onReceive iterates on a binder
     * thread, and adding the same keeper twice keeps one entry.
     */
    private Set<IIPCServiceKeeper> bindServiceKeepers = new CopyOnWriteArraySet<IIPCServiceKeeper>();

    /**
     * Construction does not bind anything; initialize must be called to start the connection.
     */
    public IPCClientBinder(Context applicationContext, SKCSerial skcSerial) {
        this.applicationContext = applicationContext;
        this.skcSerial = skcSerial;
    }

    @Override
    public void initialize() {
        connect();
    }

    private void connect() {
        // The wrapper must exist before the connection callback runs, since onServiceConnected
        // throws when it is null. Each connect builds a fresh wrapper around the same local binder
        // because detach nulls the previous one.
        clientBinderWrapper = new ClientBinderWrapper(this.skcSerial, binder);
        // BIND_AUTO_CREATE starts the service if it is not running; the result arrives later
        // through serviceConnection.
        IPCCommunicationAndroidService.bindServerService(applicationContext, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void bindServiceKeeper(IIPCServiceKeeper serviceKeeper) {
        bindServiceKeepers.add(serviceKeeper);
    }

    @Override
    public void unbindServiceKeeper(IIPCServiceKeeper serviceKeeper) {
        bindServiceKeepers.remove(serviceKeeper);
    }

    private IPCServer ipcServer;
    private ClientBinderWrapper clientBinderWrapper;

    /**
     * Does nothing unless both the server proxy and the wrapper are set. Both are cleared in
     * finally even when the remote call fails, so a second detach is a no-op. onDetach runs only
     * if the server invokes the callback.
     */
    private void detach() throws RemoteException {
        if (ipcServer != null && clientBinderWrapper != null) {
            ELog.i("[IPCClientBinder]detach...");
            connected = false;
            try {
                ipcServer.detach(skcSerial, clientBinderWrapper, new IPCFunc.Stub() {
                    @Override
                    public void onCall() throws RemoteException {
                        onDetach();
                    }
                });
            } catch (Throwable e) {
                ELog.e("[IPCClientBinder]detach, ipcServer.detach error: ", e);
            } finally {
                ipcServer = null;
                clientBinderWrapper = null;
            }
        }
    }

    /**
     * Invoked by the server through the IPCFunc passed to attach, so it may run on a binder
     * thread.
     */
    private void onAttach() {
        attached = true;
        if (!CollectionExt.isEmpty(onIPCConnectedListeners)) {
            for (WeakReference<OnIPCConnectListener> listener : onIPCConnectedListeners) {
                if (listener != null) {
                    OnIPCConnectListener connectListener = listener.get();
                    if (connectListener != null) {
                        connectListener.onIPCAttached();
                    }
                }
            }
        }
    }

    private void onDetach() {
        attached = false;
        if (!CollectionExt.isEmpty(onIPCConnectedListeners)) {
            for (WeakReference<OnIPCConnectListener> listener : onIPCConnectedListeners) {
                if (listener != null) {
                    OnIPCConnectListener connectListener = listener.get();
                    if (connectListener != null) {
                        connectListener.onIPCDetached();
                    }
                }
            }
        }
    }

    @Override
    public IPCServer getIPCServerOrNull() {
        return ipcServer;
    }

    @Override
    public SKCSerial getSKCSerial() {
        return skcSerial;
    }

    /**
     * Tells listeners the binding exists; this happens before attach is requested, so attached is
     * still false at this point.
     */
    protected void onServiceConnected(ComponentName className) {
        if (!CollectionExt.isEmpty(onIPCConnectedListeners)) {
            for (WeakReference<OnIPCConnectListener> listener : onIPCConnectedListeners) {
                if (listener != null) {
                    OnIPCConnectListener connectListener = listener.get();
                    if (connectListener != null) {
                        connectListener.onIPCConnected();
                    }
                }
            }
        }
    }

    //服务连接异常，重新连接
    protected void onServiceDisconnectedException() {
        // Notifies listeners of the disconnect, then rebinds through connect with a new wrapper.
        ELog.w("[IPCClientBinder]onServiceDisconnectedException, reconnect()...");
        onServiceDisconnected();
        connect();
    }

    /**
     * Also called directly by destroy, because the framework does not deliver
     * onServiceDisconnected for an explicit unbind.
     */
    protected void onServiceDisconnected() {
        if (ELog.showLog()) {
            ELog.i("[IPCClientBinder]onServiceDisconnected...");
        }
        if (!CollectionExt.isEmpty(onIPCConnectedListeners)) {
            for (WeakReference<OnIPCConnectListener> listener : onIPCConnectedListeners) {
                if (listener != null) {
                    OnIPCConnectListener connectListener = listener.get();
                    if (connectListener != null) {
                        connectListener.onIPCDisconnected();
                    }
                }
            }
        }
    }

    /**
     * The local IPCClient stub that travels to the server inside the wrapper; the server calls
     * onReceive with a service id and a pack.
     */
    private final IBinder binder = new IPCClient.Stub() {
        @Override
        public void onReceive(String serviceUniqueIdName, IPCPack p) throws RemoteException {
            ELog.i("[IPCClientBinder]clientBinder"
                    + ", onReceive, type: " + serviceUniqueIdName
                    + ", p: " + p
                    + ", pid: " + android.os.Process.myPid());
            // With no keepers bound the pack is dropped silently, without the not-found log.
            if (CollectionExt.isEmpty(bindServiceKeepers)) {
                return;
            }
            boolean found = false;
            // The loop does not stop at the first match. For example, if two keepers both return a
            // message tick for id "a", the same pack is dispatched twice.
            Iterator<IIPCServiceKeeper> iterator = bindServiceKeepers.iterator();
            while (iterator.hasNext()) {
                IIPCServiceKeeper next = iterator.next();
                IIPCServiceTick serviceTick = next.obtainServiceOrNull(serviceUniqueIdName);
                if (serviceTick instanceof IIPCMessageServiceTick) {
                    found = true;
                    IIPCMessageServiceTick serviceTick1 = (IIPCMessageServiceTick)serviceTick;
                    serviceTick1.dispatchMessage(p);
                }
            }
            // Logged only when no keeper returned a message tick; a tick of another type counts as
            // not found.
            if (!found) {
                ELog.e("[IPCClientBinder]binder.onReceive, the service uniqueId[" + serviceUniqueIdName + "] not found !"
                        + ", bindServiceKeepers.size: " + bindServiceKeepers.size());
            }
        }
    };

    @Override
    public void destroy() {
        try {
            // detach runs first while ipcServer is still set. Unbinding afterwards means the
            // server proxy is already cleared, and listeners are notified by hand.
            detach();
            IPCCommunicationAndroidService.unbindServerService(applicationContext, serviceConnection);
            connected = false;
            onServiceDisconnected();
        } catch (Throwable e) {
            ELog.e("[IIPCClientBinder]destroy, detach error, e: ", e);
        }
        // Outside the try, so keepers are cleared even if detach or unbind throws.
        bindServiceKeepers.clear();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // attached is reset here and becomes true only once the server calls back from attach.
            connected = true;
            attached = false;
            ipcServer = IPCServer.Stub.asInterface(binder);
            ELog.i("[IPCClientBinder]serviceConnection.onServiceConnected, ipcServer: "
                    + ipcServer);
            // Guards against a binding that arrives without a wrapper from connect. The exception
            // is thrown inside the framework callback, after ipcServer has already been stored.
            if (clientBinderWrapper == null) {
                throw new IllegalArgumentException(
                        "[" + this.getClass().getSimpleName()
                                + "]serviceConnection.onServiceConnected, binderWrapper is null !"
                );
            }
            // Listeners hear onIPCConnected before the attach request is sent.
            IPCClientBinder.this.onServiceConnected(className);

            try {
                if (ipcServer != null) {
                    // Registers this client's wrapper with the server under the serial. Only a
                    // RemoteException from this call is caught below.
                    ipcServer.attach(skcSerial, clientBinderWrapper, new IPCFunc.Stub() {
                        @Override
                        public void onCall() throws RemoteException {
                            onAttach();
                        }
                    });
                }
            } catch (RemoteException e) {
                ELog.e("[" + this.getClass().getSimpleName()
                        + "]serviceConnection.onServiceConnected error: ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            ELog.i("[IPCClientBinder]serviceConnection"
                    + ", onServiceDisconnected, name: " + className);
            connected = false;
            attached = false;
            // Without a wrapper there is nothing to detach, and the method returns before the
            // automatic reconnect.
            if (clientBinderWrapper == null) {
                ELog.e("[" + this.getClass().getSimpleName()
                        + "]serviceConnection.onServiceDisconnected, binderWrapper is null !");
                return;
            }

            // detach errors are logged and swallowed so the reconnect that follows still happens.
            try {
                detach();
            } catch (Throwable e) {
                ELog.e("[" + this.getClass().getSimpleName()
                        + "]serviceConnection.onServiceDisconnected detach error: ", e);
            }
            // 服务连接异常（如进程被杀），自动重连
            onServiceDisconnectedException();
        }

    };

    /**
     * Duplicates are detected by comparing referents with ObjectExt.equals, so the same listener
     * registered twice is kept once. A cleared reference yields null and would match only a null
     * listener.
     */
    public void addOnIPCConnectedListener(OnIPCConnectListener listener) {
        if (onIPCConnectedListeners == null) {
            onIPCConnectedListeners = new LinkedHashSet<WeakReference<OnIPCConnectListener>>();
        }
        Iterator<WeakReference<OnIPCConnectListener>> it = onIPCConnectedListeners.iterator();
        while (it.hasNext()) {
            WeakReference<OnIPCConnectListener> next = it.next();
            if (ObjectExt.equals(next.get(), listener)) {
                return;
            }
        }
        onIPCConnectedListeners.add(new WeakReference<OnIPCConnectListener>(listener));
    }

}
