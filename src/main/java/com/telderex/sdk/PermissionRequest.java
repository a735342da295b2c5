/*
 * Supplies permissions to request; grand and deny receive permission arrays back.
 */
package com.telderex.sdk;

public interface PermissionRequest {

    String[] getPermissions();

    void grand(String[] permissions);

    void deny(String[] permissions);

}
