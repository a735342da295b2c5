// Stand-in for the downloaded cloud-play plugin: a player with no streaming. It keeps the settings
// and input it is given and reports the session steps (prepared, queue, first frame, release); a
// playing session restarts and gives blank frames of its size; instance files are this machine's.
package com.draletro.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.draletro.play.api.GameType;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnFileDataCallBack;
import com.draletro.play.api.OnFrameCaptureCallback;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightPlayCore {

    public static final int STATUS_QUEUE_START = 2002;
    public static final int STATUS_EX_QUEUE_INFO = 2008;
    public static final int STATUS_FIRST_FRAME = 2040;
    public static final int STATUS_QUEUE_END = 2056;
    public static final int ERROR_NO_TOKEN = 3001;
    private static final String KEY_RUNTIME_INFO = "8DF20A61-298E-4696-A1ED-22C51E47CDCF1025";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> debug = new HashMap<>();
    public final List<String> input = new ArrayList<>();
    /** The instance files handed over (their paths). */
    public final List<String> files = new ArrayList<>();
    public Bundle initParams;
    public LightPlayView renderTarget;
    public PlayQualityLevel quality;
    public PlayFrameRate frameRate;
    public PlayBitRate bitRate;
    public PlayOrientation orientation;
    public String gameParams;
    public boolean nativeIme;
    public boolean mouseRelative;
    public boolean playing;
    public boolean fullScreen;
    public int gameType;
    public boolean sdkInputUi;
    public boolean autoRequestPermission;
    public boolean muted;
    public int restarts;
    private OnPlayStatusListener statusListener;
    private OnPlayStatusExListener statusExListener;
    private OnPlayErrorListener errorListener;
    private OnPlayPreparedListener preparedListener;
    private int vpadCount;
    /** The plugin's player in this process (the last one made); the message SDK's channel runs over its session. */
    private static volatile LightPlayCore sCurrent;

    public LightPlayCore() {
        sCurrent = this;
    }

    public String getVersion() {
        return "6.48";
    }

    public void initSDK(Context context, Bundle bundle) {
        initParams = bundle;
    }

    public void setResource(Resources resources, String pkg) {
    }

    public void setRenderTarget(LightPlayView view, Activity activity) {
        renderTarget = view;
    }

    public void setQuality(PlayQualityLevel quality) {
        this.quality = quality;
    }

    public void setFrameRate(PlayFrameRate frameRate) {
        this.frameRate = frameRate;
    }

    public void setBitRateEnum(PlayBitRate bitRate) {
        this.bitRate = bitRate;
    }

    public void setOrientation(PlayOrientation orientation) {
        this.orientation = orientation;
    }

    public void setGameParams(GameType type, String params) {
        gameParams = params;
    }

    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void useSDKInputUi(boolean use) {
        sdkInputUi = use;
    }

    public void enableAutoRequestPermission(boolean enable) {
        autoRequestPermission = enable;
    }

    public void setAudioMute(boolean mute) {
        muted = mute;
    }

    /** Whether a session plays now. */
    public static boolean isSessionPlaying() {
        LightPlayCore current = sCurrent;
        return current != null && current.playing;
    }

    /** Restarts the game of the playing session; without one it fails. */
    public void restartGame(final OnRestartGameCallBack cb) {
        main.post(() -> {
            if (!playing) {
                cb.onFailed("not playing");
                return;
            }
            restarts++;
            cb.onSuccess();
        });
    }

    /** The frame playing now, blank at the session's frame size; null before it plays. */
    public void captureFrame(final OnFrameCaptureCallback cb) {
        final HashMap<String, String> info = runtimeInfo();
        main.post(() -> cb.onFrameCaptured(info.isEmpty() ? null : Bitmap.createBitmap(
                Integer.parseInt(info.get("frameWidth")), Integer.parseInt(info.get("frameHeight")), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Hands over a file of the instance, named and at the path given: the stand-in's instance
     * keeps its files on this machine. A missing file fails.
     */
    public void getFileData(final String name, final String path, final OnFileDataCallBack cb) {
        main.post(() -> {
            File file = new File(path);
            try (InputStream in = new FileInputStream(file)) {
                cb.onDownloadResult(in);
                files.add(path);
                cb.onSuccess(file.getPath());
            } catch (IOException e) {
                cb.onFailed("no file " + name + " at " + path);
            }
        });
    }

    public void enableNativeIME(boolean enable) {
        nativeIme = enable;
    }

    public boolean isNativeIME() {
        return nativeIme;
    }

    public void setMouseRelativeMode(boolean relative) {
        mouseRelative = relative;
    }

    public boolean isMouseRelativeMode() {
        return mouseRelative;
    }

    public void sendInputCoverData(String text) {
        input.add("input:" + text);
    }

    public void sendPasteData(String text) {
        input.add("paste:" + text);
    }

    public void allocateControlVPad(final OnControlVPadCallBack cb, final int controlType) {
        final int id = ++vpadCount;
        main.post(() -> cb.onResult(0, controlType + ":" + id));
    }

    public boolean debug_set(String key, Object v1, Object v2, Object v3, Object v4) {
        debug.put(key, v1);
        return true;
    }

    public Object debug_get(String key) {
        if (KEY_RUNTIME_INFO.equals(key)) {
            return runtimeInfo();
        }
        return debug.get(key);
    }

    /**
     * The running session's stats, asked for under KEY_RUNTIME_INFO: the frame it plays, from the
     * quality's lines at 16:9 and the orientation; nothing before it plays.
     */
    private HashMap<String, String> runtimeInfo() {
        HashMap<String, String> info = new HashMap<>();
        if (playing && quality != null) {
            int lines = Integer.parseInt(quality.name().substring(1));
            int wide = lines * 16 / 9;
            boolean portrait = orientation == PlayOrientation.PORTRAIT;
            info.put("frameWidth", String.valueOf(portrait ? lines : wide));
            info.put("frameHeight", String.valueOf(portrait ? wide : lines));
        }
        return info;
    }

    /**
     * The area the service placed this client in: the stand-in serves from this machine.
     */
    public Bundle getClientAreaInfo() {
        Bundle info = new Bundle();
        info.putString("client_isp", "loopback");
        info.putString("client_city", "local");
        info.putString("client_country", "local");
        info.putString("client_province", "local");
        info.putString("client_address", "127.0.0.1");
        return info;
    }

    public void setOnStatusListener(OnPlayStatusListener l) {
        statusListener = l;
    }

    public void setOnStatusExListener(OnPlayStatusExListener l) {
        statusExListener = l;
    }

    public void setOnErrorListener(OnPlayErrorListener l) {
        errorListener = l;
    }

    public void setOnPreparedListener(OnPlayPreparedListener l) {
        preparedListener = l;
    }

    /**
     * The token opens the session; without one the session fails.
     */
    public void prepareForParams(final String token, Bundle bundle) {
        main.post(() -> {
            if (token == null || token.isEmpty()) {
                if (errorListener != null) {
                    errorListener.onError(ERROR_NO_TOKEN, 0, "no token");
                }
            } else if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
    }

    /**
     * Reports one queue place ahead of the caller, then the first frame.
     */
    public void startPlay(LightPlayView view, Activity activity) {
        renderTarget = view;
        main.post(() -> {
            status(STATUS_QUEUE_START);
            if (statusExListener != null) {
                statusExListener.onStatusEx(STATUS_EX_QUEUE_INFO, 0, "{\"rank\":1,\"total\":1,\"ewtime\":0}");
            }
            status(STATUS_QUEUE_END);
            playing = true;
            status(STATUS_FIRST_FRAME);
        });
    }

    private void status(int code) {
        if (statusListener != null) {
            statusListener.onStatus(code, 0, 0, 0, null);
        }
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void release() {
        playing = false;
        statusListener = null;
        statusExListener = null;
        errorListener = null;
        preparedListener = null;
    }
}
