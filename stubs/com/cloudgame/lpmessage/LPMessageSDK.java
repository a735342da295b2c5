// Stand-in for the downloaded cloud-play plugin: its phone-side message SDK, the channel to the game
// in the cloud over the playing session (LightPlayCore). A message goes while a session plays; the
// game's messages (receive) reach the handler set; after lpDisconnect nothing goes or comes.
package com.cloudgame.lpmessage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draletro.core.api.LightPlayCore;

import org.json.JSONException;
import org.json.JSONObject;

public class LPMessageSDK {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String targetSession;
    private boolean logEnabled;
    private boolean connected = true;
    private int count;
    private LPMessageHandler handler;

    private LPMessageSDK(String targetSession) {
        this.targetSession = targetSession;
    }

    /** A channel for the session named; the loader keeps the one it got. */
    public static LPMessageSDK getInstance(Context context, String targetSession) {
        return new LPMessageSDK(targetSession);
    }

    public String getVersion() {
        return "1.0";
    }

    public void lpSetLogEnable(boolean enable) {
        logEnabled = enable;
    }

    public String lpGetConfigInfo() {
        try {
            return new JSONObject().put("targetSession", String.valueOf(targetSession)).put("logEnable", logEnabled).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Whether the game in the cloud runs: a session plays. */
    public boolean lpIsRunningCloud() {
        return LightPlayCore.isSessionPlaying();
    }

    public void lpSetMessageHandler(LPMessageHandler handler) {
        this.handler = handler;
    }

    /** Sends the text to the game: it goes while a session plays and the channel is open. */
    public LPMessageInfo lpSendMessage(String msg, final LPSendListener listener) {
        final LPMessageInfo info = new LPMessageInfo("lp-" + (++count), msg);
        final boolean sent = connected && lpIsRunningCloud();
        main.post(() -> listener.onResult(sent, sent ? info.getMid() : "the cloud game is not running"));
        return info;
    }

    public void lpDisconnect() {
        connected = false;
        handler = null;
    }

    /** The game in the cloud sends the phone a message. */
    public void receive(String payload) {
        if (connected && handler != null) {
            handler.onReceiveMessage(new LPMessageInfo("game-" + (++count), payload));
        }
    }
}
