/*
 * Generic callback delivering an integer code with a typed value.
 */
package com.telderex.sdk;

public interface TaskCallback<T> {

    void onResult(int code, T data);

}
