package com.netease.mpay.errors;

import com.netease.mpay.exception.StoreException;

/**
 * The external store needs a permission the app does not hold; the message is the permission.
 */
public class MissingPermissionException extends StoreException {

    public MissingPermissionException(String permission) {
        super(permission);
    }
}
