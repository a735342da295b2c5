/*
 * Runnable that uploads a CHECK_QUERY event for the given account with the caller's callback. It
 * reads manager.clientLoginSn when it runs, not at construction, so an enter in between changes
 * the serial number that is sent.
 */
package com.netease.ntunisdk.aas;

final class AasManagerCheckQuery implements Runnable {
    final AasManager manager;
    final String udid, sdkUid, loginChannel, platform, username;
    final AntiExecutor.TaskCallback2 callback;

    AasManagerCheckQuery(AasManager manager, String udid, String sdkUid, String loginChannel, String platform, String username, AntiExecutor.TaskCallback2 callback) {
        this.manager = manager;
        this.udid = udid;
        this.sdkUid = sdkUid;
        this.loginChannel = loginChannel;
        this.platform = platform;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void run() {
        GameEvent event = new GameEvent(GameEventType.CHECK_QUERY, udid, sdkUid, loginChannel, manager.clientLoginSn, platform, username);
        manager.eventQueue.upload(event, callback);
    }
};
