package com.netease.payconfirm.api.base;

/**
 * Gets a task's answer on the main thread.
 */
public interface RequestListener<T> {
    void onResult(ApiResponse<T> response);
}
