/*
 * Plugin that creates CCPlayer objects bound to the activity, keeps them in a list and forwards
 * the activity's pause and resume to each one. It also passes calls straight to the CCMsgSdk
 * singleton, the static CCLiveDataSdk methods and IjkMediaPlayer, holding no state of its own for
 * them. A player leaves the list only through destroyCCPlayer, which destroys it first.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plugin named "meltefen" that owns the CCPlayer instances it creates and pauses and resumes them
 * with the activity.
 */
public class PluginMelteFen extends PluginBase {

    /**
     * Set in onCreate; players made before then receive a null context.
     */
    private Activity m_context = null;
    private ArrayList<CCPlayer> m_players = new ArrayList<CCPlayer>();

    @Override
    public void onCreate(Activity activity, Bundle instance) {
        m_context = activity;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onPause(Activity activity){
        // Only players still in the list are paused, since destroyed ones are removed.
        for (CCPlayer player : m_players) {
            player.onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        for (CCPlayer player : m_players) {
            player.onResume();
        }
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus){
    }

    @Override
    public void onRequestPermissionsResult(int reqcode, String[] permissions, int[] grantresult) {
    }

    @Override
    public String getName() { return "meltefen"; }

    public CCPlayer createCCPlayer() {
        // Player is tracked before return so later pause and resume calls reach it.
        CCPlayer player = new CCPlayer(m_context);
        m_players.add(player);
        return player;
    }

    public void destroyCCPlayer(CCPlayer player) {
        // Null is ignored; destroy runs before removal from the list.
        if (player != null) {
            player.destroy();
            m_players.remove(player);
        }
    }

    public int controlMsg(String handler, int type) {
        return CCMsgSdk.shareInstance().control(handler, type);
    }

    public String[] fetchMsg() {
        String[] ret = null;
        List<String> list = CCMsgSdk.shareInstance().fetchMessage();
        // Null, not an empty array, is returned when the SDK gives no list or an empty one; a list
        // of "a" and "b" becomes an array of length 2.
        if (list != null && !list.isEmpty()) {
            ret = list.toArray(new String[list.size()]);
        }
        return ret;
    }

    public int controlLiveData(String handler) {
        return CCLiveDataSdk.control(handler);
    }

    public String fetchLiveData() {
        return CCLiveDataSdk.getData();
    }

    public boolean supportHardwareDecoder() {
        // True only when a non-empty preferred H.264 decoder name is reported; null or "" gives
        // false.
        String preferH264 = IjkMediaPlayer.getPreferH264Decoder();
        return ((preferH264 != null) && !preferH264.isEmpty());
    }
}
