/*
 * Wraps one process-wide CCMiniMusicPlayer and relays its callbacks to two optional receivers: a
 * MusicDataHandler gets the start format, volume changes and raw audio buffers, while a
 * CCMiniMusicStateListener gets start, end-of-track and error notices. getMusicManager lazily
 * creates the shared instance under the class lock. The private constructor builds the player with
 * an inline AudioListener that does the relaying. Playback controls and getters delegate straight
 * to the player. After release, the next getMusicManager call builds a fresh manager and player.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.content.Context;
import android.util.Log;

public class CCMiniMusicManager {
    private static CCMiniMusicManager _instance;

    private CCMiniMusicPlayer mPlayer;
    private CCMiniMusicStateListener mStateListener = null;
    private MusicDataHandler mDataHandler = null;

    public static CCMiniMusicManager getMusicManager(Context context) {
        synchronized (CCMiniMusicManager.class) {
            if(_instance == null) {
                _instance = new CCMiniMusicManager(context);
            }
            return _instance;
        }
    }

    /**
     * Clears the shared instance under the same lock getMusicManager uses, so a later lookup
     * creates a new manager. It then releases this manager's player outside the lock.
     */
    public void release() {
        synchronized (CCMiniMusicManager.class) {
            _instance = null;
        }

        mPlayer.release();
    }

    private CCMiniMusicManager(Context context) {
        mPlayer = new CCMiniMusicPlayer(context, new CCMiniMusicPlayer.AudioListener() {
            @Override
            public void onMusicStart(int sampleRate, int channels) {
                Log.i("[CCMiniMusicPlayer]", "onMusicStart " + sampleRate + " " + channels);

                // The handler field is copied to a local so that an unregister between the null
                // check and the call cannot leave a null to call through. The volume and
                // audio-data callbacks use the same pattern.
                MusicDataHandler handler = mDataHandler;
                if(handler != null) {
                    handler.onMusicStart(sampleRate, channels);
                }
                if(null != mStateListener) {
                    mStateListener.onMusicStart();
                }
            }

            @Override
            public void onStateChange(int playState) {
                Log.i("[CCMiniMusicPlayer]", "onStateChange " + playState);
            }

            @Override
            public void onPlayEnd(String musicPath) {
            Log.i("[CCMiniMusicPlayer]", "onPlayEnd " + musicPath);

            if(null != mStateListener) {
                mStateListener.onPlayEnd(musicPath);
            }
            }

            @Override
            public void onError(int errCode) {
                Log.i("[CCMiniMusicPlayer]", "onError " + errCode);

                if(null != mStateListener) {
                    mStateListener.onError(errCode);
                }
            }

            @Override
            public void onVolumeChange(float volFL) {
                MusicDataHandler handler = mDataHandler;
                if(handler != null) {
                    handler.onVolumeChange(volFL);
                }
            }

            @Override
            public void onAudioData(byte[] audioData, int timestampUs) {
                MusicDataHandler handler = mDataHandler;
                if(handler != null) {
                    handler.onMusicData(audioData, timestampUs);
                }
            }
        });
    }

    public void play(String path) {
        mPlayer.play(path);
    }

    public void stop() {
        mPlayer.stop();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.resume();
    }

    public long getMusicTsMs() {
        return mPlayer.getMusicTsMs();
    }

    public void setVolume(float f) {
        mPlayer.setVolume(f);
    }

    public long getMusicDurationUs() {
        return mPlayer.getMusicDurationUs();
    }

    public int getSampleRate() {
        return mPlayer.getSampleRate();
    }

    public int getChannels() {
        return mPlayer.getChannels();
    }

    public float getMusicVolume() {
        return mPlayer.getMusicVolume();
    }

    public void setStateListener(CCMiniMusicStateListener stateListener) {
        mStateListener = stateListener;
    }

    public interface MusicDataHandler {
        void onMusicStart(int sampleRate, int channels);
        void onVolumeChange(float volume);
        void onMusicData(byte[] pcm, int timestampMs);
    }

    /**
     * Only one data handler is held, so registering replaces any previous one.
     */
    public void registerMusicDataHandler(MusicDataHandler handler) {
        mDataHandler = handler;
    }

    /**
     * Clears the slot only when the given handler is the current one, so a late unregister from a
     * replaced handler does not remove its successor.
     */
    public void unregisterMusicDataHandler(MusicDataHandler handler) {
        if (mDataHandler == handler) {
            mDataHandler = null;
        }
    }

}
