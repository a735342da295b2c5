package com.netease.payconfirm.request.task;

/**
 * Gets a RequestFetcher's answer on the main thread.
 */
public interface ResponseCallback<Data> {
    void onResult(ApiResult<Data> result);
}
