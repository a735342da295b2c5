package com.netease.epay.sdk.face.model;

/**
 * The answer to upload_identity: the face check's order and the page that runs it.
 */
public class UploadIndifityResp {
    public String orderNo;
    public String faceUrl;
}
