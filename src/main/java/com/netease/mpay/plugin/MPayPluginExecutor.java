package com.netease.mpay.plugin;

/**
 * What the cloud-play host registers with MPayBridge to carry out logins or payments on the
 * player's device while the game runs in the cloud.
 */
public interface MPayPluginExecutor {
    Action getAction();

    boolean isSupport();

    void execute(String params, Callback callback);

    /**
     * Data the host holds about the cloud session (plugin version 2 and above), as JSON text.
     */
    String getExtraDataSync(String key);
}
