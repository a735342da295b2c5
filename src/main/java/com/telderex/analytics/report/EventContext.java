/*
 * Shared, mutable report state: ReportHandler merges both parameter maps into every event and
 * fills in device, version and user-type values lazily, caching them here.
 */
package com.telderex.analytics.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventContext {

    public Map<String, Object> commonParams = new ConcurrentHashMap<>();
    public Map<String, Object> extraParams = new ConcurrentHashMap<>();

    public int userType;
    /**
     * Events tracked since the launch began; markLaunchApp resets it.
     */
    public int eventCount;
    public String isp;
    public String country;
    public String province;
    public String city;
    public String appVersion;
    public DeviceInfo deviceInfo;
}
