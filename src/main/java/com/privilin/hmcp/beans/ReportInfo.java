package com.privilin.hmcp.beans;

/**
 * Base of the sensor reports sent as analytics events.
 */
public class ReportInfo extends ReportEventDataVer {
}
