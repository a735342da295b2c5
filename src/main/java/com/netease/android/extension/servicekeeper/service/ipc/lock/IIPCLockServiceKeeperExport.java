/*
 * Declares the lock operations a caller reaches through a lock service id: acquire a key with a
 * timeout, or release it. Each reports a boolean to the callback, and the OrIgnore variants
 * declare no checked exception.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;

public interface IIPCLockServiceKeeperExport {

    void tryLock(IPCLockServiceUniqueId lockServiceUniqueId, String key, int timeout, NFuncB callBack) throws SDKServiceKeeperException;

    void tryLockOrIgnore(IPCLockServiceUniqueId lockServiceUniqueId, String key, int timeout, NFuncB callBack);

    void release(IPCLockServiceUniqueId lockServiceUniqueId, String key, NFuncB callBack) throws SDKServiceKeeperException;

    void releaseOrIgnore(IPCLockServiceUniqueId lockServiceUniqueId, String key, NFuncB callBack);

}
