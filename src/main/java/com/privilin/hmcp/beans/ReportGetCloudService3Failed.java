/*
 * A serializable failure report for the CloudService3 request. It adds the app channel, package
 * name, stream type and APK type to the base failure fields, and prints them all in toString.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * 获取CloudService3接口的失败信息
 */
public class ReportGetCloudService3Failed extends ReportBaseFailed implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;
    public String apkType;
    public String pkgName;
    public String appChannel;
    public String streamType;

    /**
     * The first five arguments go to the base class. The last four are given in a different order
     * from the field declarations, so callers have to pass them as channel, package, stream type,
     * then APK type.
     */
    public ReportGetCloudService3Failed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS, String appchannel, String pkgName, String streamType, String apkType) {
        super(errorCode, errorMsg, httpStatusCode, httpMsg, timeoutMS);
        this.appChannel = appchannel;
        this.pkgName = pkgName;
        this.streamType = streamType;
        this.apkType = apkType;
    }

    @Override
    public String toString() {
        // Also prints eventDataVer and retryRequestCount, which are inherited from the base
        // report.
        return "ReportGetCloudService3Failed{" +
                "appChannel='" + appChannel + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", streamType='" + streamType + '\'' +
                ", apkType='" + apkType + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", httpStatusCode=" + httpStatusCode +
                ", httpMsg='" + httpMsg + '\'' +
                ", timeoutMS=" + timeoutMS +
                 ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
