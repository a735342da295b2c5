// Stand-in for the live-streaming fork of ijkplayer (native player): keeps the play state and clock, shows a first frame on start.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private OnErrorListener mOnError;
    private OnCompletionListener mOnCompletion;
    private OnSeekCompleteListener mOnSeekComplete;
    private OnRequestUpdateTexture mOnUpdateTexture;
    private onGetVbrListListener mOnVbrList;
    private onReportStatics mOnReportStatics;
    private onNotifyIsFreeStreamListener mOnFreeStream;
    private final Map<String, String> mOptions = new HashMap<>();
    private String mUrl;
    private String mVbr = "";
    private boolean mPlaying;
    private boolean mReleased;
    private long mStartedAt;
    private long mPosition;
    private float mSpeed = 1f;
    private int mMuted;
    private int mLoops = 1;
    private float mVolume = 1f;

    /** No hardware decoder is known on this host, so the software path is used. */
    public static String getPreferH264Decoder() {
        return "";
    }

    public void setDevMode(boolean dev) { }

    public void setMediaCodecEnabled(boolean enabled) { }

    public void setOnErrorListener(OnErrorListener l) { mOnError = l; }

    public void setOnCompletionListener(OnCompletionListener l) { mOnCompletion = l; }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { mOnSeekComplete = l; }

    public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) { mOnUpdateTexture = l; }

    public void setOnGetVbrListListener(onGetVbrListListener l) { mOnVbrList = l; }

    public void setOnReportStatics(Context context, onReportStatics l) { mOnReportStatics = l; }

    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) { mOnFreeStream = l; }

    public void setLoopLocalFileNumber(int loops) { mLoops = loops; }

    public void setAvFormatOption(String name, String value) { mOptions.put(name, value); }

    public int StartPlay(String url) {
        if (mReleased || url == null || url.isEmpty()) {
            return -1;
        }
        mUrl = url;
        mPlaying = true;
        mPosition = 0;
        mStartedAt = SystemClock.uptimeMillis();
        if (mOnReportStatics != null) {
            mOnReportStatics.reportHttpStatics("url=" + url);
        }
        if (mOnUpdateTexture != null) {
            mOnUpdateTexture.onRequestUpdateTexture();
        }
        return 0;
    }

    public int StartPlay(String url, String src, String urs, int gameUid, String deviceId, String vbr, String extra, boolean freeFlow) {
        if (src == null || src.isEmpty()) {
            return -1;
        }
        if (vbr != null && !vbr.isEmpty()) {
            mVbr = vbr;
        }
        int ret = StartPlay(url);
        if (ret == 0 && mOnFreeStream != null) {
            mOnFreeStream.notifyIsFreeStream(freeFlow ? 1 : 0);
        }
        return ret;
    }

    public boolean isPlaying() { return mPlaying; }

    public void start() {
        if (mReleased || mUrl == null) throw new IllegalStateException("not started");
        if (!mPlaying) {
            mPlaying = true;
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        if (mReleased || mUrl == null) throw new IllegalStateException("not started");
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }
    }

    public void stop() {
        mPosition = getCurrentPosition();
        mPlaying = false;
    }

    public void release() {
        stop();
        mReleased = true;
    }

    public void seekTo(long msec) {
        if (mReleased || mUrl == null) throw new IllegalStateException("not started");
        mPosition = msec;
        mStartedAt = SystemClock.uptimeMillis();
        if (mOnSeekComplete != null) mOnSeekComplete.onSeekComplete(this);
    }

    public long getCurrentPosition() {
        if (!mPlaying) return mPosition;
        return mPosition + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
    }

    /** A live stream has no end. */
    public long getDuration() { return 0; }

    public void setSpeed(float speed) { mSpeed = speed; }

    public void setVolume(float left, float right) { mVolume = left; }

    public void setMuted(int muted) { mMuted = muted; }

    public void pauseVideoDisplay() { }

    public void resumeVideoDisplay() { }

    public int getTextureName() { return 0; }

    public void updateTextureContent() { }

    public int getVideoWidth() { return 0; }

    public int getVideoHeight() { return 0; }

    public String getCurrentPlayVbr() { return mVbr; }

    /** The live app is not installed on this host. */
    public int OpenCCAppWithRoomId(Context context, int roomId, int cid) {
        return -1;
    }
}
