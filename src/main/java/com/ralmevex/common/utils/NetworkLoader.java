/*
 * Runs one task off the main thread and delivers its result back on it. start() calls onPreExecute
 * on the calling thread, runs doInBackground on the network I/O executor, then posts onResult with
 * its value to the main-thread executor. If doInBackground throws, onResult is never posted.
 */
package com.ralmevex.common.utils;

public abstract class NetworkLoader<T> {

    public void start(){
        onPreExecute();
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute(){

    }

    protected abstract T doInBackground();

    protected abstract void onResult(T t);
}
