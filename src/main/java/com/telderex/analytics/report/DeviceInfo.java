/*
 * Carries the device identifier that ReportHandler writes into each report as device_id.
 */
package com.telderex.analytics.report;

public class DeviceInfo {

    //设备唯一编号
    public String deviceId;

    public DeviceInfo(String deviceId, String deviceBrand, String deviceModel, String system, String systemVersion) {
        this.deviceId = deviceId;
    }
}
