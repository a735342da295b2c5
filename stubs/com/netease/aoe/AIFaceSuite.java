// Stand-in for the native face engine (com.netease.aoe) that the face check's SDK ships as a .so:
// it finds no faces of its own; every valid frame that holds image data counts as a well-placed
// face, so the check's Java flow can run without the engine.
package com.netease.aoe;

import android.content.Context;

public class AIFaceSuite {

    private float[] params;

    public AIFaceSuite() {
    }

    public AIFaceSuite(Context context) {
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setFaceParamsV1(float[] params) {
        this.params = params;
    }

    public FaceStatus faceDetectStatus(int faceAction, byte[] data, int width, int height, int orientation,
                                       boolean isFrontCamera, float[] landmarks, boolean isValidFrame, boolean silence) {
        FaceStatus status = new FaceStatus();
        boolean face = data != null && data.length > 0 && isValidFrame;
        status.current_face_status = face ? 0 : 2;
        status.face_score = face ? 1f : 0f;
        status.face_landmarks = landmarks;
        status.headpose = new float[]{0f, 0f, 0f};
        return status;
    }

    public void release() {
    }
}
