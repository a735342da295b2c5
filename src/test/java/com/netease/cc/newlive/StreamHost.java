package com.netease.cc.newlive;

import com.netease.cc.newlive.stream.NativeStream;
import com.netease.cc.newlive.stream.NativeVLink;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the live video library's native side (libnewcclivevideo): the video-link manager
 * creates a live task and answers with the stream parameters taken from the request and the push
 * address of the task (its room and channel); the stream reports connected to the push address it
 * was given, and metadata sent, once started. Every native call is recorded in
 * {@link #CALLS}. Use with {@code instrumentedPackages = "com.netease.cc.newlive"}.
 */
public final class StreamHost {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private StreamHost() { }

    @Implements(CCMLGlobal.class)
    public static class GlobalShadow {
        @Implementation
        protected static void init(Context context, EngineConfig config) {
            CALLS.add("load");
        }
    }

    @Implements(NativeVLink.class)
    public static class VLinkShadow {
        @RealObject
        NativeVLink realLink;

        @Implementation
        protected void createVLinkLiveTask(String streamArgs, int taskId) throws JSONException {
            CALLS.add("create");
            JSONObject info = new JSONObject(streamArgs).getJSONObject("liveinfo");
            JSONObject user = new JSONObject(streamArgs).optJSONObject("userinfo");
            String pushUrl = "rtmp://127.0.0.1/live/" + (user == null ? "" : user.optString("roomid") + "-" + user.optString("channelid"))
                    + "-" + taskId;
            JSONObject videoParam = new JSONObject();
            videoParam.put("width", info.getInt("width"));
            videoParam.put("height", info.getInt("height"));
            videoParam.put("fps", info.getInt("fps"));
            videoParam.put("vbr", info.getInt("vbr"));
            videoParam.put("audio_codec", 1);
            realLink.postMsg(1001, 0, 0, new JSONObject().put("pushurl", pushUrl).put("videoparam", videoParam).toString());
        }

        @Implementation
        protected void deleteVLinkLiveTask(boolean stopLive) {
            CALLS.add("delete");
            realLink.postMsg(1010, 0, 0, null);
        }

        @Implementation
        protected void setLiveTitle(String title) {
            CALLS.add("title " + title);
        }
    }

    @Implements(NativeStream.class)
    public static class StreamShadow {
        @RealObject
        NativeStream realStream;
        private String pushUrl;

        @Implementation
        protected String init(String params) throws JSONException {
            CALLS.add("init " + params.contains("\"audio_encoder_type\":2"));
            pushUrl = new JSONObject(params).optString("pushurl");
            return "{}";
        }

        @Implementation
        protected long startStream() {
            CALLS.add("start");
            realStream.postMsg(1002, 0, 0, pushUrl);
            realStream.postMsg(1003, 0, 0, null);
            return System.currentTimeMillis();
        }

        @Implementation
        protected void stopStream() {
            CALLS.add("stop");
        }

        @Implementation
        protected int[] getStreamInfo() {
            return new int[2];
        }
    }
}
