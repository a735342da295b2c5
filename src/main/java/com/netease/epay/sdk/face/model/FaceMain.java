package com.netease.epay.sdk.face.model;

/**
 * The face check's set-up from faceDetect_main_config: the liveness settings the face step is
 * started with and the agreement the user is asked to accept first.
 */
public class FaceMain {
    public String suggestChannel;
    public String livenessSeq;
    public String livenessLevel;
    public String hackThreshold;
    public String detectTimeout;
    public String checkType;
    public AgreementInfo agreementInfo;

    public static class AgreementInfo {
        public String agreementAddress;
        public String agreementTitle;
    }
}
