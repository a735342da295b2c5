package com.netease.cc.org.webrtc.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

/**
 * Whether the device offers the platform's echo canceller, gain control and noise suppressor.
 */
public class WebRtcAudioEffects {

    public static boolean canUseAcousticEchoCanceler() {
        return AcousticEchoCanceler.isAvailable();
    }

    public static boolean canUseAutomaticGainControl() {
        return AutomaticGainControl.isAvailable();
    }

    public static boolean canUseNoiseSuppressor() {
        return NoiseSuppressor.isAvailable();
    }
}
