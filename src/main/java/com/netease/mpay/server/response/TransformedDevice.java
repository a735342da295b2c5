package com.netease.mpay.server.response;

/**
 * The device as the URS service knows it after the transform: the mpay device id with the URS
 * device id and key it was given.
 */
public class TransformedDevice extends BaseResponse {
    public final String deviceId;
    public final String ursDeviceId;
    public final byte[] ursDeviceKey;

    public TransformedDevice(String deviceId, String ursDeviceId, byte[] ursDeviceKey) {
        this.deviceId = deviceId;
        this.ursDeviceId = ursDeviceId;
        this.ursDeviceKey = ursDeviceKey;
    }
}
