package com.draletro.impl.proxy;

/**
 * Hands the loader's result to its callback on the main thread.
 */
public final class LoadResultTask implements Runnable {
    public final SdkLoaderImpl owner;
    public final int errorCode;

    public LoadResultTask(SdkLoaderImpl owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onResult(errorCode == 0, errorCode, errorCode == 0 ? "" : "errorCode:" + errorCode);
        }
    }
}
