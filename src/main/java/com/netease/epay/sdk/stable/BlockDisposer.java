package com.netease.epay.sdk.stable;

/** Reports a main-thread block (no module matching: blocks are not analysed). */
public class BlockDisposer extends DefaultEpayDisposer {
    @Override
    public void dispose(String info, Object data) {
        uploadSentry("block", info);
    }
}
