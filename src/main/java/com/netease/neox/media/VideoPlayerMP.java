/*
 * Wraps one MediaPlayer and reports its events to native code, passing m_handle with each
 * callback. Calls are expected in the order open, then prepare or prepareAndStart, then playback
 * once onPrepared has fired. m_is_prepared gates start, pause, seek and position queries, which do
 * nothing or return 0 before that point. destroy releases the player and sets it to null, after
 * which every method is a no-op.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Video player on android.media.MediaPlayer; the player's events go to the native callbacks with
 * the handle native code set.
 */
public abstract class VideoPlayerMP extends VideoPlayerBase implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener {
	MediaPlayer m_player;
	private boolean m_is_prepared = false;
	private boolean m_start_when_prepared = false;
	/**
	 * True from seekTo until onSeekComplete.
	 */
	private boolean m_is_seeking = false;

	public VideoPlayerMP(Activity context) {
		super(context);
		m_player = new MediaPlayer();
		m_player.setOnPreparedListener(this);
		m_player.setOnCompletionListener(this);
		m_player.setOnSeekCompleteListener(this);
		m_player.setOnErrorListener(this);
		m_player.setOnVideoSizeChangedListener(this);
	}

	@Override
	public boolean open(String url) {
		// Synchronized on this, the same monitor the windowed subclass takes when attaching its
		// surface, so the player cannot be released between the null check and its use.
		synchronized (this) {
			if (m_player == null) {
				return false;
			}
			try {
				m_player.setDataSource(url);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	@Override
	public void prepare() {
		synchronized (this) {
			if (m_player != null) {
				m_player.prepareAsync();
			}
		}
	}

	@Override
	public void prepareAndStart() {
		// The flag makes onPrepared call start once preparation finishes. It is cleared there, so
		// a later prepare does not start playback by itself.
		m_start_when_prepared = true;
		prepare();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		m_is_prepared = true;
		nativeOnPrepared(m_handle);
		if (m_start_when_prepared) {
			m_start_when_prepared = false;
			start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		nativeOnCompletion(m_handle);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		m_is_seeking = false;
		nativeOnSeekComplete(m_handle);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		nativeOnError(m_handle, what, extra);
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		nativeOnVideoSizeChanged(m_handle, width, height);
	}

	@Override
	public int getCurrentPosition() {
		return m_player != null && m_is_prepared ? m_player.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return m_player != null && m_is_prepared ? m_player.getDuration() : 0;
	}

	@Override
	public void seekTo(int pos) {
		if (m_player != null && m_is_prepared) {
			m_is_seeking = true;
			m_player.seekTo(pos);
		}
	}

	@Override
	public void setLooping(boolean looping) {
		if (m_player != null) {
			m_player.setLooping(looping);
		}
	}

	@Override
	public boolean isLooping() {
		return m_player != null && m_player.isLooping();
	}

	@Override
	public boolean isPlaying() {
		return m_player != null && m_is_prepared && m_player.isPlaying();
	}

	@Override
	public boolean isSeeking() {
		return m_is_seeking;
	}

	@Override
	public void pause() {
		if (m_player != null && m_is_prepared) {
			m_player.pause();
		}
	}

	@Override
	public void reset() {
		if (m_player != null) {
			// reset returns the player to idle, so a new open and prepare are needed before
			// playback.
			m_is_prepared = false;
			m_player.reset();
		}
	}

	@Override
	public void start() {
		if (m_player != null && m_is_prepared) {
			m_player.start();
		}
	}

	@Override
	public void stop() {
		if (m_player != null && m_is_prepared) {
			m_player.stop();
			// After stop MediaPlayer must be prepared again, so start and seek are refused until
			// the next onPrepared.
			m_is_prepared = false;
		}
	}

	@Override
	public void setVolume(float volume) {
		if (m_player != null) {
			// Applies the same volume to the left and right channels.
			m_player.setVolume(volume, volume);
		}
	}

	@Override
	public int getVideoHeight() {
		return m_player != null ? m_player.getVideoHeight() : 0;
	}

	@Override
	public int getVideoWidth() {
		return m_player != null ? m_player.getVideoWidth() : 0;
	}

	@Override
	public void destroy() {
		super.destroy();
		synchronized (this) {
			if (m_player != null) {
				m_player.release();
				m_player = null;
			}
		}
	}
}
