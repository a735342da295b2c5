/*
 * Carries one cloud file's description as a Serializable bean of plain getters and setters with no
 * checks, so nulls, negative sizes and any durations are stored as given. path and cloudPath hold
 * separate locations, filled by whatever code builds the object. toString exists for logging.
 */
package com.privilin.hmcp.beans;

import com.privilin.hmcp.enums.CloudFileProtocol;

import java.io.Serializable;

/**
 * A file on the cloud instance: its name and folder there and on the phone, size, type, video
 * length, and how long the instance is kept alive while it downloads.
 */
public class CloudFile implements Serializable {

    private String name;
    private String path;
    private String cloudPath;
    private String downloadedName;
    /**
     * size starts at 0 until set, as do downloadTime and videoDuration; nothing here converts or
     * checks their units.
     */
    private long size;
    private String fileType;
    private double videoDuration;
    private long downloadTime;
    /**
     * Defaults to CloudFileProtocol.HTTP, so a file whose mode is never set reports HTTP; calling
     * the setter with null replaces that default.
     */
    private CloudFileProtocol operationMode = CloudFileProtocol.HTTP;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public String getDownloadedName() {
        return downloadedName;
    }

    public void setDownloadedName(String downloadedName) {
        this.downloadedName = downloadedName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public CloudFileProtocol getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(CloudFileProtocol operationMode) {
        this.operationMode = operationMode;
    }

    @Override
    public String toString() {
        // Leaves out downloadedName, and string concatenation prints any null field as "null".
        return "CloudFile{name=" + name + ", path=" + path + ", cloudPath=" + cloudPath + ", size=" + size
                + ", fileType=" + fileType + ", videoDuration=" + videoDuration + ", downloadTime=" + downloadTime
                + ", operationMode=" + operationMode + "}";
    }
}
