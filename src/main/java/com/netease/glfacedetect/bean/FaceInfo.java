/*
 * Gathers one face-detection session's results and turns them into a single JSON string. The
 * session data is device and video details, one base-image snapshot, and two maps of snapshots
 * keyed by action or lighting name. Each nested snapshot class copies values from a FaceStatus and
 * from float arrays into lists when it is built. Each snapshot serializes itself with
 * toJsonObject, and toJson calls that for the base snapshot and for every map entry.
 */
package com.netease.glfacedetect.bean;

import com.netease.aoe.FaceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaceInfo {

    public String time;
    public int os;
    public String osVersion;
    public String machine;
    public String version;
    public int videoWidth;
    public int videoHeight;
    public FaceLightingInfo baseInfo;
    public Map<String, FaceActionInfo> faceActionInfo;
    public Map<String, FaceLightingInfo> faceLightingInfo;
    public List<String> optimalFrameList;

    /**
     * Builds a map of top-level keys and wraps it in one JSONObject. If the whole build throws,
     * the stack trace is printed and an empty string is returned rather than null. An entry that
     * fails inside the action or lighting loop is printed and skipped, so one bad entry does not
     * lose the rest of the report.
     */
    public String toJson() {
        try {
            Map<String, Object> faceInfo = new HashMap<>();
            faceInfo.put("time", time);
            faceInfo.put("os", os);
            faceInfo.put("os_version", osVersion);
            faceInfo.put("machine", machine);
            faceInfo.put("version", version);
            faceInfo.put("video_width", videoWidth);
            faceInfo.put("video_height", videoHeight);
            faceInfo.put("optimal_frame_num", optimalFrameList);
            if (null != baseInfo) {
                // baseInfo's name is cleared only while base is built, then restored.
                String baseName = baseInfo.name;
                baseInfo.name = null;
                JSONObject base;
                try {
                    base = baseInfo.toJsonObject();
                } finally {
                    baseInfo.name = baseName;
                }
                // The key is removed after serializing, so the base image has no name key however
                // the JSON library handled the null value.
                base.remove("name");
                // FaceLightingInfo.toJsonObject leaves out face_status, so it is added here for
                // the base image only; lighting entries in the list below do not get it.
                base.put("face_status", baseInfo.faceStatus);
                faceInfo.put("base_image", base);
            }
            if (null != faceActionInfo) {
                JSONObject actionObject = new JSONObject();
                for (String key : faceActionInfo.keySet()) {
                    // A null key can't be used as a JSON name, so such an entry is dropped instead
                    // of failing the whole object.
                    if (null == key) {
                        continue;
                    }
                    try {
                        // A null map value throws NullPointerException here, and the catch below
                        // skips that entry.
                        JSONObject item = faceActionInfo.get(key).toJsonObject();
                        if (null != item) {
                            actionObject.put(key, item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                faceInfo.put("face_action_info_list", actionObject);
            }
            if (null != faceLightingInfo) {
                JSONObject lightObject = new JSONObject();
                for (String key : faceLightingInfo.keySet()) {
                    // Null keys are skipped for the same reason as in the action loop.
                    if (null == key) {
                        continue;
                    }
                    try {
                        JSONObject item = faceLightingInfo.get(key).toJsonObject();
                        if (null != item) {
                            lightObject.put(key, item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                faceInfo.put("face_lighting_info_list", lightObject);
            }
            // Nested JSONObjects and lists are embedded as values of this object, so toString
            // gives one nested document.
            JSONObject jsonObject = new JSONObject(faceInfo);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Snapshot for a lighting step: the same geometry and scores as FaceActionInfo, plus a name,
     * an RGB colour and a timestamp. Its faceStatus field is read by toJson for the base image but
     * is not written by its own toJsonObject.
     */
    public static class FaceLightingInfo {
        public List<Float> headPose;
        public List<Float> faceLandMarks;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;
        public String name;
        public List<Integer> rgb;
        public long timeStamp;

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("rgb", rgb);
            map.put("head_pose", headPose);
            map.put("face_landmarks", faceLandMarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("timestamp", timeStamp);
            return new JSONObject(map);
        }

        /**
         * status must not be null, since its fields are read without a check. A null landMarks,
         * faceRects or rgb leaves the matching list null. A 4-element faceRects gives a 4-element
         * faceRect list in the same order.
         */
        public FaceLightingInfo(String faceName, RgbItem rgb, FaceStatus status, float[] landMarks, float[] faceRects, long timeStamp) {
            if (null != status.headpose) {
                headPose = new ArrayList<>(status.headpose.length);
                for (float f : status.headpose) {
                    headPose.add(f);
                }
            }
            if (null != landMarks) {
                faceLandMarks = new ArrayList<>(landMarks.length);
                for (float f : landMarks) {
                    faceLandMarks.add(f);
                }
            }
            if (null != faceRects) {
                faceRect = new ArrayList<>(faceRects.length);
                for (float f : faceRects) {
                    faceRect.add(f);
                }
            }
            speed = status.speed;
            faceScore = status.face_score;
            faceStatus = status.current_face_status;
            name = faceName;
            if (null != rgb) {
                // Stored as a three-element list in r, g, b order, so it serializes as an array
                // such as [255, 128, 0].
                this.rgb = new ArrayList<>(3);
                this.rgb.add(rgb.r);
                this.rgb.add(rgb.g);
                this.rgb.add(rgb.b);
            }
            this.timeStamp = timeStamp;
        }
    }

    /**
     * Snapshot for an action step: head pose, landmarks, face rectangle, speed, score and status.
     * It has no name, colour or timestamp, because the action map key identifies it.
     */
    public static class FaceActionInfo {
        public List<Float> headPose;
        public List<Float> faceLandMarks;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("head_pose", headPose);
            map.put("face_landmarks", faceLandMarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("face_status", faceStatus);
            return new JSONObject(map);
        }

        /**
         * Same copying rules as the lighting constructor: status is dereferenced without a check,
         * and null arrays leave their lists null.
         */
        public FaceActionInfo(FaceStatus status, float[] landMarks, float[] faceRects) {
            if (null != status.headpose) {
                headPose = new ArrayList<>(status.headpose.length);
                for (float f : status.headpose) {
                    headPose.add(f);
                }
            }
            if (null != landMarks) {
                faceLandMarks = new ArrayList<>(landMarks.length);
                for (float f : landMarks) {
                    faceLandMarks.add(f);
                }
            }
            if (null != faceRects) {
                faceRect = new ArrayList<>(faceRects.length);
                for (float f : faceRects) {
                    faceRect.add(f);
                }
            }
            speed = status.speed;
            faceScore = status.face_score;
            faceStatus = status.current_face_status;
        }
    }
}
