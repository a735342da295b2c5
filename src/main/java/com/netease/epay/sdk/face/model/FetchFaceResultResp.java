package com.netease.epay.sdk.face.model;

/**
 * The answer to fetch_face_result: the face check of the order passed (a failed one comes back as
 * an error code).
 */
public class FetchFaceResultResp {
    public String orderNo;
}
