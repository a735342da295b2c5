/*
 * Resolves a request as failed if no acknowledgement arrived before the task runs. It works on the
 * same pendingRequests and callbacks maps that BridgeConnection clears on a type-3 reply.
 */
package com.telderex.bridge;

import com.telderex.auth.MessageRequest;
import com.telderex.auth.ResultCallback2;

public class ResponseTimeoutTask implements Runnable {
    public final BridgeManager manager;
    public final MessageRequest request;

    public ResponseTimeoutTask(BridgeManager manager, MessageRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        // 如果已经收到回应，会从pendingRequests里移除，没有收到回应则执行超时操作
        if (manager.pendingRequests.get(request.key) != null) {
            manager.pendingRequests.remove(request.key);
            // 这里可能出现的情况：长时间发起连接（比如好几秒）但始终没有连接成功，此时也会回调失败。
            if (manager.connected.get()) {
                String key = request.key;
                ResultCallback2 callback = manager.callbacks.get(key);
                if (callback != null) {
                    callback.onResult(false, key);
                    manager.callbacks.remove(key);
                }
            }
        }
    }
}
