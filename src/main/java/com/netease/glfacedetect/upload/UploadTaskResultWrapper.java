/*
 * Mutable record of one upload task, filled through setters. The task id, bucket and object name
 * can be read back, and the state is read only through isSuccess and isFail.
 */
package com.netease.glfacedetect.upload;

/**
 * State of one upload task: 0 running, 1 succeeded, 2 failed.
 */
public class UploadTaskResultWrapper {
    /**
     * -1 marks a task that has not been given an id yet.
     */
    private int taskId = -1;
    private String path;
    private String url;
    private String bucket;
    private String objectName;
    private int percent;
    private int state;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * State 0, the default before any setState, is neither success nor failure; values other than
     * 1 and 2 are also neither.
     */
    public boolean isSuccess() {
        return state == 1;
    }

    public boolean isFail() {
        return state == 2;
    }
}
