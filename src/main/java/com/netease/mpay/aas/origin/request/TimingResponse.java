package com.netease.mpay.aas.origin.request;

/**
 * The anti-addiction server's answer to a game event: the play time allowed, used and left, the
 * curfew, and the messages and risk level to show.
 */
public class TimingResponse extends AasStatusResponse {
    public int serverNow;
    public String status;
    public String roleEnterSN;
    public int onlineTimeLimit;
    public int onlineTimeSum;
    public int onlineTimeLeft;
    public String onlineMsg;
    public String msgTip;
    public String msg;
    public String warning;
    public String curfewStartTime;
    public String curfewEndTime;
    public int dateType;
    public int nextTimingTime;
    public int riskLevel;
}
