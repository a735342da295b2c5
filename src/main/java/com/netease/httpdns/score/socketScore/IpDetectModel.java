package com.netease.httpdns.score.socketScore;

/**
 * One IP to measure: the domain it belongs to, a delay added to its time, and the measured time
 * in ms (-1 when the connect failed).
 */
public class IpDetectModel {
    private String domain;
    private String ip;
    private int delay;
    private int time = -1;

    public IpDetectModel() {
    }

    public IpDetectModel(String domain, String ip, int delay) {
        this.domain = domain;
        this.ip = ip;
        this.delay = delay;
    }

    public IpDetectModel(IpDetectModel other) {
        this.domain = other.domain;
        this.ip = other.ip;
        this.delay = other.delay;
        this.time = other.time;
    }

    public String getDomain() {
        return domain;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getDelay() {
        return delay;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "{" + domain + ", " + ip + ", " + time + "ms}";
    }
}
