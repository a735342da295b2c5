package com.netease.mpay.task.callback;

/**
 * The result of a background task: its value, or why it failed.
 */
public interface TaskCallback<T> {

    enum FailureType {
        NETWORK,
        SERVER,
        CANCELLED,
        UNKNOWN
    }

    void onSuccess(T data);

    void onFailure(FailureType type, String message);
}
