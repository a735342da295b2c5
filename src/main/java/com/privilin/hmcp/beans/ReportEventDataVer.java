package com.privilin.hmcp.beans;

/**
 * Base of the analytics reports: the version of the event's data layout.
 */
public class ReportEventDataVer {

    public String eventDataVer = "1";
}
