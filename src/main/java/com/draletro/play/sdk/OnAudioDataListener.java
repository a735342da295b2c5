/*
 * Receives audio as a ByteBuffer together with its sample rate and channel count.
 */
package com.draletro.play.sdk;

import java.nio.ByteBuffer;

public interface OnAudioDataListener {

    void onAudioData(ByteBuffer data, int sampleRate, int channels);
}
