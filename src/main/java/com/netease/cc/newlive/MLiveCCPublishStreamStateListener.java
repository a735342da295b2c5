package com.netease.cc.newlive;

/**
 * live publish stream state listener
 *
 */
public interface MLiveCCPublishStreamStateListener {

    /**
     * The meaning of each state value is set by the caller that reports it; it is not defined
     * here.
     */
    void onPublishStreamState(int state, boolean isPublishAudioOnly);
}
