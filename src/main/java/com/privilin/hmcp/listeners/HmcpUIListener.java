package com.privilin.hmcp.listeners;

/**
 * The play's status for the app's own UI.
 */
public interface HmcpUIListener {
    void HmcpPlayerStatus(String data);

    void CloudServiceState(int state);

    void onSceneChanged(String sceneMessage);
}
