/*
 * Wraps a single int id; START_SERVICE_SUCCESS and START_SERVICE_DESTROY are its defined values.
 */
package com.netease.ccrlsdk.live.model;

public class StartServiceEvent {
    public static final int START_SERVICE_SUCCESS = 1;
    public static final int START_SERVICE_DESTROY = 2;

    public int id;

    public StartServiceEvent(int id) {
        this.id = id;
    }
}
