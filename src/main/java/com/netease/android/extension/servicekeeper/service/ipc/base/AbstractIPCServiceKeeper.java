/*
 * Ties a service keeper to an IPC client binder. initialize registers the keeper with the binder
 * so that incoming packs can be routed to its ticks. Each registered tick receives the same
 * binder, and destroy clears the ticks before unbinding the keeper from the binder.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;

public abstract class AbstractIPCServiceKeeper<
        ServiceUniqueId extends IIPCServiceUniqueId,
        ServiceTick extends IIPCServiceTick>
        extends AbstractServiceKeeper<ServiceUniqueId, ServiceTick>
        implements IIPCServiceKeeper<ServiceUniqueId, ServiceTick> {

    protected IIPCClientBinder ipcClientBinder;

    public AbstractIPCServiceKeeper(IIPCClientBinder ipcClientBinder) {
        this.ipcClientBinder = ipcClientBinder;
    }

    @Override
    public void initialize() {
        super.initialize();
        this.ipcClientBinder.bindServiceKeeper(this);
    }

    @Override
    public ServiceTick register(ServiceTick serviceTick) throws SDKServiceKeeperException {
        IIPCServiceTick register = super.register(serviceTick);
        // Runs only after the base register succeeds; a duplicate throws first, so the existing
        // tick's binder is left untouched.
        register.injectIpcClientBinder(ipcClientBinder);
        return (ServiceTick) register;
    }

    @Override
    public void destroy() {
        super.destroy();
        ipcClientBinder.unbindServiceKeeper(this);
    }

}
