package com.netease.mpay.task.base.result;

/**
 * What a task's request gave: its data, or the failure's code, message and server detail.
 */
public class TaskResult<T> {
    public boolean success;
    public T data;
    public int code;
    public String message;
    public Object error;

    public TaskResult<T> withData(T data) {
        this.success = true;
        this.data = data;
        return this;
    }

    public TaskResult<T> fail(int code, String message, Object error) {
        this.success = false;
        this.code = code;
        this.message = message;
        this.error = error;
        return this;
    }
}
