/*
 * Builds a two-entry JSON scene report and hands it to the player listener's onSceneChanged; every
 * public method funnels into send with a scene id and optional extra info. The wait, play, start
 * and network-off ids and both key names are read from string resources through ResourceManager on
 * each call. The control hand-over reports use the literal id exchangeControl with a result word
 * as extra info. A null listener means nothing is built or sent.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.R;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;

/**
 * Tells the app the play's scenes (wait, play, start, network off, control hand-over) as
 * {"id": .., "extraInfo": ..}.
 */
public class SendSceneState {

    private static void send(HmcpPlayerListener listener, String sceneId, String extraInfo) {
        if (listener == null) {
            return;
        }
        // Ordered JSONObject, so the id entry is written before the extra info; fastjson leaves
        // out null values by default, so reports with no extra info carry the id entry only.
        JSONObject json = new JSONObject(true);
        json.put(ResourceManager.getString(R.string.privilin_hmcp_scene_id), sceneId);
        json.put(ResourceManager.getString(R.string.privilin_hmcp_scene_extra_info), extraInfo);
        listener.onSceneChanged(json.toJSONString());
    }

    public static void startWait(Context context, HmcpPlayerListener listener) {
        send(listener, ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
    }

    public static void needWait(Context context, HmcpPlayerListener listener) {
        // Reports the same wait scene id as startWait.
        send(listener, ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
    }

    public static void firstFrameArrival(Context context, HmcpPlayerListener listener) {
        send(listener, ResourceManager.getString(R.string.privilin_hmcp_scene_play), null);
    }

    public static void startPlayingTitles(Context context, HmcpPlayerListener listener) {
        send(listener, ResourceManager.getString(R.string.privilin_hmcp_scene_start), null);
    }

    public static void networkCuts(HmcpPlayerListener listener, NetWorkState state) {
        // state must not be null: its enum name becomes the extra info.
        send(listener, ResourceManager.getString(R.string.privilin_hmcp_scene_network_off), state.name());
    }

    private static void exchangeControl(HmcpPlayerListener listener, String result) {
        send(listener, "exchangeControl", result);
    }

    public static void exchangeControlSuccess(Context context, HmcpPlayerListener listener) {
        exchangeControl(listener, "success");
    }

    public static void exchangeControlFail(Context context, HmcpPlayerListener listener) {
        exchangeControl(listener, "fail");
    }

    public static void exchangeControlOtherFail(Context context, HmcpPlayerListener listener) {
        exchangeControl(listener, "otherFail");
    }

    public static void exchangeControlRestoreSuccess(Context context, HmcpPlayerListener listener) {
        exchangeControl(listener, "restoreSuccess");
    }

    public static void exchangeControlRestoreFail(Context context, HmcpPlayerListener listener) {
        exchangeControl(listener, "restoreFail");
    }
}
