package com.netease.loginapi;

/** One diagnosis of the network towards a domain, as reported. */
public class DiagnoseInfo {
    public String netEnvironment;
    public String domain;
    public String pingResult;
    public String traceRouteResult;
    public long diagnoseStart;
    public long diagnoseEnd;
    public String nsInfo;
    public String diagnoseReason;
    public String networkState;
    public boolean isProxy;
    public String diagnoseIp;
}
