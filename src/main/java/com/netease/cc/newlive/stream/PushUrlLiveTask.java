/*
 * Push-URL variant that skips the native link. createLiveTask builds the stream arguments from the
 * config and calls onLiveCreateSuccess directly inside start(). deleteLiveTask posts
 * onLiveDeleted(0) to the handler instead of asking the link.
 */
package com.netease.cc.newlive.stream;

import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUrlLiveTask extends LiveStreamTask {

	PushUrlLiveTask(LiveItem liveItem, ICapture captureComponent, NativeVLink vLink,
                           LiveTaskListener listener) {
        super(liveItem, captureComponent, vLink, listener);
    }

    /**
     * Runs synchronously after start() has already set START_LIVE, so the state check in
     * onLiveCreateSuccess passes.
     */
    @Override
    public void createLiveTask() {
        String streamInfo = buildPushUrlParams();
        onLiveCreateSuccess(streamInfo);
    }

    /**
     * Posting delays the deletion callback until after stopTask returns, as it would be for a
     * reply from the native link.
     */
    @Override
    protected void deleteLiveTask(boolean disconnect) {
        LogUtil.LOGF(tag, "stop live task " + disconnect);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onLiveDeleted(0);
            }
        });
    }

    /**
     * Sets audio_codec to 1, so fillStreamParams chooses encoder type 2. On JSONException it
     * returns "", and parsing that in onLiveCreateSuccess throws and is caught after the state has
     * already become STREAMING.
     */
    private String buildPushUrlParams() {
        String streamInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pushurl", liveItem.liveConfig.getPushUrl());

            JSONObject videoParam = new JSONObject();
            videoParam.put("width", liveItem.liveConfig.getVideoWidth());
            videoParam.put("height", liveItem.liveConfig.getVideoHeight());
            videoParam.put("fps", liveItem.liveConfig.getFps());
            videoParam.put("vbr", liveItem.liveConfig.getVbr());
            videoParam.put("audio_codec", 1);
            jsonObject.put("videoparam", videoParam);

            streamInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return streamInfo;
    }
}
