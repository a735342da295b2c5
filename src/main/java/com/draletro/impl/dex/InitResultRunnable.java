/*
 * Delivers one init result to the owner's callback. It reads initCallback when it runs rather than
 * when it is built, and does nothing when no callback is set.
 */
package com.draletro.impl.dex;

import com.draletro.play.sdk.ILightPlay;

public final class InitResultRunnable implements Runnable {
    public final DexContext owner;
    public final int resultCode;
    public final String message;

    public final void run() {
        ILightPlay.InitCallback cb = owner.initCallback;
        if (cb != null) {
            cb.onResult(resultCode, message);
        }
    }

    public InitResultRunnable(DexContext context, int retCode, String arg) {
        resultCode = retCode;
        message = arg;
        owner = context;
    }
}
