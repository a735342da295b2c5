/*
 * Immutable holder of a person's real name, ID region and ID number, passed along with a face
 * verification request.
 */
package com.netease.mpay.realname;

public class GLFaceDetectData {
    public final String realname;
    public final String idRegion;
    public final String idNum;

    public GLFaceDetectData(String realname, String idRegion, String idNum) {
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }
}
