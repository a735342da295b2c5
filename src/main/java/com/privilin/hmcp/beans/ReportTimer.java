package com.privilin.hmcp.beans;

/**
 * A timer of the SDK for the analytics report: its name and id, the time-out, whether it
 * repeats, and what happened to it.
 */
public class ReportTimer extends ReportEventDataVer {

    public enum Action {
        CREATE, CANCEL, TIMEOUT
    }

    public String name;
    public String id;
    public long timeoutMs;
    public boolean repeat;
    public Action action;

    public ReportTimer(String name, String id, long timeoutMs, boolean repeat, Action action) {
        this.name = name;
        this.id = id;
        this.timeoutMs = timeoutMs;
        this.repeat = repeat;
        this.action = action;
    }
}
