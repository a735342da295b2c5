/*
 * IPC lock service keyed by string: tryLock with a timeout reports through an NFunc0 or an NFuncB
 * callback, and release offers the same two callback forms. Only tryLock declares
 * SDKIPCServerNotConnectedException.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;

public interface IIPCLockService extends IIPCServiceTick<IPCLockServiceUniqueId> {
    void tryLock(String key, int timeout, NFunc0 lockedCallBack) throws SDKIPCServerNotConnectedException;

    void tryLock(String key, int timeout, NFuncB callBack) throws SDKIPCServerNotConnectedException;

    void release(String key, NFunc0 releasedCallBack);

    void release(String key, NFuncB callBack);
}
