/*
 * Delayed Runnable that hands its stored data to the listener when run; with no listener set,
 * running does nothing.
 */
package com.privilin.hmcp.business.display;

public class TimeoutTrigger<T> implements Runnable {

    private TimeoutListener<T> listener;

    private T t;

    @Override
    public void run() {
        if (listener != null) {
            listener.onTimeout(t);
        }
    }

    public void setData(T data) {
        this.t = data;
    }

    public void setTimeoutListener(TimeoutListener<T> listener) {
        this.listener = listener;
    }
}
