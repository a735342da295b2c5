/*
 * Service identified by a ProxyServiceUniqueId of its own Proxy type that hands out a Proxy.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.servicekeeper.service.IServiceTick;

public interface IProxyService<Proxy> extends IServiceTick<ProxyServiceUniqueId<Proxy>> {
    Proxy getProxy();
}
