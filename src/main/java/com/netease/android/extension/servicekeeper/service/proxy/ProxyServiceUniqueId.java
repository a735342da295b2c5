/*
 * Typed key for proxy services: ProxyType carries the proxy's type through to obtainProxy, and the
 * id reports PROXY_SERVICE_UNIQUE_ID as its kind.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;

public class ProxyServiceUniqueId<ProxyType> extends AbstractServiceUniqueId<IProxyServiceKeeper> {
    public ProxyServiceUniqueId() {
        super();
    }

    public ProxyServiceUniqueId(String alias) {
        super(alias);
    }

    @Override
    public ServiceUniqueIdType getUniqueIdType() {
        return ServiceUniqueIdType.PROXY_SERVICE_UNIQUE_ID;
    }
}
