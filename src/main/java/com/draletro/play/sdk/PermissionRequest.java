/*
 * Mutable holder filled through its setters and read back through its getters; the app receives it
 * through OnPermissionListener.onRequest.
 */
package com.draletro.play.sdk;

/**
 * A permission request from the plugin; targetListener is the plugin's own request object.
 */
public class PermissionRequest {

    /**
     * Stored as given, not copied, so later changes to the caller's array show through
     * getPermissions.
     */
    private String[] permissions;

    private int requestCode;

    /**
     * Typed as Object, so reading it back needs a cast to the plugin's own type.
     */
    private Object targetListener;

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Object getTargetListener() {
        return targetListener;
    }

    public void setTargetListener(Object targetListener) {
        this.targetListener = targetListener;
    }
}
