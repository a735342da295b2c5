/*
 * Reads the music stream's current volume from AudioManager as a number or as its string, giving 0
 * when no AudioManager is available.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The phone's media volume.
 */
public class VolumeUtils {

    public static int getCurrentMediaVolumeInt(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static String getCurrentMediaVolume(Context context) {
        return String.valueOf(getCurrentMediaVolumeInt(context));
    }
}
