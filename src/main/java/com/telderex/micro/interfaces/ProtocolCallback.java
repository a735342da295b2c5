/*
 * Lets a caller react to a user choosing accept or reject.
 */
package com.telderex.micro.interfaces;

public interface ProtocolCallback {
    void onClickAccept();

    void onClickReject();
}
