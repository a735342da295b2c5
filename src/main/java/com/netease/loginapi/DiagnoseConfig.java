package com.netease.loginapi;

/** How many diagnosis requests may wait at once. */
public class DiagnoseConfig {
    private final int queueCapacity;

    public DiagnoseConfig(int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }
}
