/*
 * Kinds of service id: proxy, observable, IPC observable and IPC lock.
 */
package com.netease.android.extension.servicekeeper.id;

public enum ServiceUniqueIdType {
    PROXY_SERVICE_UNIQUE_ID,
    OBSERVABLE_SERVICE_UNIQUE_ID,
    IPC_OBSERVABLE_SERVICE_UNIQUE_ID,
    IPC_LOCK_UNIQUE_ID
}
