/*
 * Holds one proxy object under a ProxyServiceUniqueId so that a keeper can hand it out through
 * getProxy.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.service.AbstractServiceTick;

public class ProxyService<Proxy> extends AbstractServiceTick<ProxyServiceUniqueId<Proxy>> implements IProxyService<Proxy> {

    private Proxy proxy;

    /**
     * Leaves proxy null, so getProxy returns null for a service built this way.
     */
    public ProxyService(ProxyServiceUniqueId<Proxy> uniqueId) {
        super(uniqueId);
    }

    public ProxyService(ProxyServiceUniqueId<Proxy> uniqueId, Proxy proxy) {
        super(uniqueId);
        this.proxy = proxy;
        ObjectExt.requireNonNull(proxy);
    }

    @Override
    public Proxy getProxy() {
        return this.proxy;
    }

}
