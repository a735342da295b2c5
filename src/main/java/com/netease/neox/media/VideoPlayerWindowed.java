/*
 * Builds a SurfaceView on the UI thread and ties its surface to the player. surfaceCreated hands
 * the holder to MediaPlayer and surfaceDestroyed takes it away, both under the same lock as the
 * player's release. destroy releases the player first, then removes the view on the UI thread.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plays the video in a full-window SurfaceView laid over the activity.
 */
public class VideoPlayerWindowed extends VideoPlayerMP implements SurfaceHolder.Callback {
	private SurfaceView m_view;

	public VideoPlayerWindowed(Activity context) {
		super(context);
		final VideoPlayerWindowed self = this;
		// Posted to the UI thread, so m_view can still be null right after the constructor
		// returns; onConfigurationChanged checks for that.
		context.runOnUiThread(new Runnable() {
			public void run() {
				m_view = new SurfaceView(m_context);
				m_view.getHolder().addCallback(self);
				m_context.addContentView(m_view, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			if (m_player != null) {
				m_player.setDisplay(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (this) {
			if (m_player != null) {
				// Detaching the display stops the player from drawing to a surface that is gone.
				m_player.setDisplay(null);
			}
		}
	}

	/**
	 * The view fills the window, so a new configuration only needs a new layout pass.
	 */
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		if (m_view != null) {
			m_view.requestLayout();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_view != null && m_view.getParent() instanceof ViewGroup) {
					((ViewGroup) m_view.getParent()).removeView(m_view);
				}
				m_view = null;
			}
		});
	}
}
