/*
 * Declares a generic one-method callback that receives a single result value.
 */
package com.netease.glfacedetect.callback;

public interface ResultCallback<T> {

    void onResult(T t);

}
