package com.netease.glfacedetect.utils;

/**
 * Holds the one callback that values are handed to.
 */
public class NotifyHelper<T> {

    public interface NotifyCallback<T> {
        boolean onNotify(T t);
    }

    protected NotifyCallback<T> callback;

    public void setCallback(NotifyCallback<T> callback) {
        this.callback = callback;
    }
}
