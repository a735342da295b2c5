// Stand-in for the CC mini voice engine's music decoder (native mixing of background music): reads the track's format and keeps play state and volume; no PCM is produced.
package com.netease.cc.org.webrtc.voiceengine.music;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;

public class CCMiniMusicPlayer {

    public interface AudioListener {
        void onMusicStart(int sampleRate, int channels);

        void onStateChange(int playState);

        void onPlayEnd(String musicPath);

        void onError(int errCode);

        void onVolumeChange(float volume);

        void onAudioData(byte[] audioData, int timestampUs);
    }

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private final AudioListener listener;
    private int state = STATE_STOPPED;
    private int sampleRate;
    private int channels;
    private long durationUs;
    private float volume = 1.0f;

    public CCMiniMusicPlayer(Context context, AudioListener listener) {
        this.listener = listener;
    }

    /** A file that can't be opened as audio gives onError(-1). */
    public void play(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaFormat format = extractor.getTrackFormat(0);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        } catch (Exception e) {
            listener.onError(-1);
            return;
        } finally {
            extractor.release();
        }
        setState(STATE_PLAYING);
        listener.onMusicStart(sampleRate, channels);
    }

    public void stop() {
        setState(STATE_STOPPED);
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            setState(STATE_PLAYING);
        }
    }

    public long getMusicTsMs() {
        return 0;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        listener.onVolumeChange(volume);
    }

    public long getMusicDurationUs() {
        return durationUs;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public float getMusicVolume() {
        return volume;
    }

    public void release() {
        stop();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            listener.onStateChange(newState);
        }
    }
}
