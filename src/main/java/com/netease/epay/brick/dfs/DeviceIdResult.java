package com.netease.epay.brick.dfs;

/** The server's answer to a device id replacement: the id sent, and the id it matched the device to. */
public class DeviceIdResult {
    public String devId;
    public String matchDevId;
}
