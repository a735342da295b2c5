// Stand-in for the native face engine's result type (com.netease.aoe): what the engine says of one frame.
package com.netease.aoe;

public class FaceStatus {
    public int current_face_status;
    public float face_score;
    public float speed;
    public float[] headpose;
    public float[] face_landmarks;
}
