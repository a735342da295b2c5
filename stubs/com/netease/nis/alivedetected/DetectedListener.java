// Stand-in for the vendor liveness-check SDK (not on Maven Central): what the check reports.
package com.netease.nis.alivedetected;

public interface DetectedListener {
    void onReady(boolean isSuccess);

    void onActionCommands(ActionType[] actionCommands);

    void onStateTipChanged(ActionType action, String tip);

    void onPassed(boolean isSuccess, String token);

    void onCheck();

    void onError(int errorCode, String message, String token);

    void onOverTime();
}
