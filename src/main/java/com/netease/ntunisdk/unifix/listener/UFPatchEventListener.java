/*
 * Callback for patch outcomes: patchSuccess or patchFail receives a path string. It also holds
 * four shared status constants, valued 0 to 3.
 */
package com.netease.ntunisdk.unifix.listener;

public interface UFPatchEventListener {

    int STATUS_NULL = 0;

    int STATUS_ROLLBACK = 1;

    int STATUS_UPDATE = 2;

    int STATUS_REINSTALL = 3;

    /**
     * patchSuccess
     *
     * @param systemCurrentPath 当前的patchCode
     */
    void patchSuccess(String systemCurrentPath);

    /**
     * patchFail
     *
     * @param systemCurrentPath 当前的patchCode
     */
    void patchFail(String systemCurrentPath);
}
