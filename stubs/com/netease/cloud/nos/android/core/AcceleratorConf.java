// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android), which no registry serves: its
// settings. The upload host is the NOS server's, reached over HTTPS on port 443.
package com.netease.cloud.nos.android.core;

public class AcceleratorConf {
    private boolean monitorThread;
    private String uploadHost = "nos-upload.example";

    public void setMonitorThread(boolean monitorThread) {
        this.monitorThread = monitorThread;
    }

    public String getUploadHost() {
        return uploadHost;
    }
}
