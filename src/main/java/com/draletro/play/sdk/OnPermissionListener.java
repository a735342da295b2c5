/*
 * Listener handed a PermissionRequest that holds the permissions, request code and target
 * listener.
 */
package com.draletro.play.sdk;

public interface OnPermissionListener {

    void onRequest(PermissionRequest request);
}
