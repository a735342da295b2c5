/*
 * Holds the state that IVideoPlayer implementations share: the owning activity, the rotation code,
 * and a handle passed to the static native event callbacks. onStop pauses a playing video and
 * remembers its position, and onResume starts it again and seeks back there. Subclasses supply the
 * playback methods these hooks call.
 */
package com.netease.neox.media;

import android.app.Activity;

public abstract class VideoPlayerBase implements IVideoPlayer {

	public VideoPlayerBase(Activity context) {
		m_context = context;
	}

	@Override
	public int getRotation() {
		return m_rotation;
	}

	@Override
	public void setRotation(int rotation) {
		m_rotation = rotation;
	}

	@Override
	public void setHandle(long aVideoPlayer) {
		// The handle is written under the object's monitor, and destroy sets it to 0.
		synchronized (this) {
			m_handle = aVideoPlayer;
		}
	}

	@Override
	public void destroy() {
		setHandle(0);
	}

	@Override
	public void onStop() {
		if (isPlaying()) {
			m_is_playing_when_stop = true;
			m_playing_time = getCurrentPosition();
			pause();
		}
	}

	/**
	 * The flag is cleared every time, so a second onResume without a new onStop does nothing.
	 */
	@Override
	public void onResume() {
		if (m_is_playing_when_stop) {
			start();
			seekTo(m_playing_time);
		}
		m_is_playing_when_stop = false;
	}

	public static native void nativeOnPrepared(long aVideoPlayer);

	public static native void nativeOnCompletion(long aVideoPlayer);

	public static native void nativeOnSeekComplete(long aVideoPlayer);

	public static native void nativeOnError(long aVideoPlayer, int what, int extra);

	public static native void nativeOnVideoSizeChanged(long aVideoPlayer, int width, int height);

	public static native void nativeRotate(float[] matrix, int rotation);

	long m_handle = 0;
	Activity m_context = null;
	private int m_rotation = ROTATION_0;
	private boolean m_is_playing_when_stop = false;
	private int m_playing_time = 0;
}
