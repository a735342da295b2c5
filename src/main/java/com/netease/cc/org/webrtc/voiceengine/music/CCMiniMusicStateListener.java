package com.netease.cc.org.webrtc.voiceengine.music;

/**
 * What the host hears of the background music played into the voice live.
 */
public interface CCMiniMusicStateListener {
    void onMusicStart();

    void onPlayEnd(String musicPath);

    void onError(int errCode);
}
