// Stand-in for the native face engine's quality settings (com.netease.aoe).
package com.netease.aoe;

public class FaceQualityParams {
    public int currentFaceAction;
    public int sendImageTopK;
}
