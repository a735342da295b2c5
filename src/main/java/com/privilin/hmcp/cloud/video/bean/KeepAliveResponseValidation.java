/*
 * Remembers the timestamp and file of the latest keep-alive request, then accepts a response only
 * when its timestamp, file name and cloud path all match.
 */
package com.privilin.hmcp.cloud.video.bean;

import com.privilin.hmcp.beans.CloudFile;

public class KeepAliveResponseValidation {

    private long timeStamp;

    private CloudFile cloudFile;

    public void setRequestTime(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setCloudFile(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
    }

    /**
     * 校验keepAlive回来的信息是否有效
     */
    public boolean checkResponseValidity(long timeStamp, CloudFile cloudFile) {
        // With no recorded file, or a null file in the response, no response counts as valid.
        if (this.cloudFile == null) {
            return false;
        }
        if (cloudFile == null) {
            return false;
        }
        boolean sameName = this.cloudFile.getName().equals(cloudFile.getName());
        boolean samePath = this.cloudFile.getCloudPath().equals(cloudFile.getCloudPath());
        // The timestamp must equal the last one passed to setRequestTime, so a response tagged
        // with any other request time fails even for the same file.
        return this.timeStamp == timeStamp && sameName && samePath;
    }
}
