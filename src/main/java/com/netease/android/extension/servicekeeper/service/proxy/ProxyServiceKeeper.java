/*
 * Hands out the proxy object held by a proxy service registered in this keeper under its unique
 * id. Both methods take the same path: look the service up, then call its getProxy. obtainProxy
 * turns a missing service, or any failure inside getProxy, into an SDKServiceKeeperException.
 * obtainProxyOrNull logs those same cases and returns null instead.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.netease.android.extension.util.ELog;

public class ProxyServiceKeeper extends AbstractServiceKeeper<ProxyServiceUniqueId, IProxyService> implements IProxyServiceKeeper {

    @Override
    public <T> T obtainProxy(ProxyServiceUniqueId<T> uniqueId) throws SDKServiceKeeperException {
        IProxyService<T> service = getServiceOrThrow(uniqueId, "obtainProxy");

        if(service == null){
            throw new SDKServiceKeeperException("[" + this.getClass().getSimpleName() + "]obtainProxy, the service uniqueId " + uniqueId + " is not found !");
        }
        // Any Throwable from getProxy, errors included, is rethrown as an
        // SDKServiceKeeperException, so callers need to handle only that one checked type here.
        try{
            return service.getProxy();
        } catch (Throwable e){
            throw new SDKServiceKeeperException("[" + this.getClass().getSimpleName() + "]obtainProxy, the service uniqueId " + uniqueId + " proxy cast error !");
        }

    }
    
    @Override
    public <T> T obtainProxyOrNull(ProxyServiceUniqueId<T> uniqueId) {
        IProxyService<T> service = getServiceOrNull(uniqueId);
        
        if(service==null){
            // The exception is built only to put a stack trace into the log; it is never thrown.
            ELog.e("[" + this.getClass().getSimpleName() + "]obtainProxyOrNull, the service uniqueId " + uniqueId + " is not found !", new SDKServiceKeeperException());
            return null;
        }
        try{
            return service.getProxy();
        } catch (Throwable e){
            ELog.e("[" + this.getClass().getSimpleName() + "]obtainProxyOrNull, the service uniqueId " + uniqueId + " proxy cast error !", new SDKServiceKeeperException());
            return null;
        }
    }

}
