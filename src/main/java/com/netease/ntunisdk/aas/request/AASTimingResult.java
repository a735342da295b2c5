package com.netease.ntunisdk.aas.request;

/**
 * Answer to an enter, timing or quit upload: the role's session and its time left (seconds).
 */
public class AASTimingResult extends EventResult {
    public long timeStamp;
    public String status;
    public String roleEnterSN;
    public long timeLimit;
    public long onlineTimeSum;
    public long leftTime;
    public String countdownMessage;
    public String tipMessage;
    public String warning;
    public String curfewStartTime;
    public String curfewEndTime;
    public int dateType;
    public long nextTimingTime;

    /** Seconds until the next timing upload. */
    public long getInterval() {
        return nextTimingTime;
    }
}
