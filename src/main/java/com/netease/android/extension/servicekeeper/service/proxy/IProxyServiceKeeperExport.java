/*
 * Declares proxy lookup by a typed unique id, whose type parameter fixes the returned type, in a
 * throwing form and a null-returning form.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;

public interface IProxyServiceKeeperExport {

    //获取Proxy实例，有异常就抛出SDKServiceKeeperException
    <T> T obtainProxy(ProxyServiceUniqueId<T> uniqueId) throws SDKServiceKeeperException;

    //获取Proxy实例，有异常就返回null
    <T> T obtainProxyOrNull(ProxyServiceUniqueId<T> uniqueId);

}
