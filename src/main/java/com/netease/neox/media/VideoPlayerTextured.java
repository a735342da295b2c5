/*
 * Routes the parent player's video into an OpenGL texture. bindTexture wraps the caller's texture
 * id in a SurfaceTexture and gives the player a Surface for it. Frame callbacks set a flag, and
 * updateTexture latches the newest frame and returns a y-flipped, rotated transform. These share
 * state under this object's lock.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class VideoPlayerTextured extends VideoPlayerMP implements
		SurfaceTexture.OnFrameAvailableListener {
	private boolean m_update_texture = false;
	private int m_texture_id = 0;
	private SurfaceTexture m_surface_texture = null;
	private float[] m_transform = new float[16];

	public VideoPlayerTextured(Activity context) {
		super(context);
	}

	public boolean bindTexture(int texture_id) {
		synchronized (this) {
			if (m_player == null)
				return false;

			// Binding happens once: a second call, or a texture id of 0, returns false.
			if (m_texture_id == 0 && texture_id != 0) {

				try {
					m_surface_texture = new SurfaceTexture(texture_id);
					m_texture_id = texture_id;
					Surface surface = new Surface(m_surface_texture);
					m_player.setSurface(surface);
					surface.release();
					m_surface_texture.setOnFrameAvailableListener(this);
				} catch (Surface.OutOfResourcesException e) {
					e.printStackTrace();
					return false;
				}

				return true;
			}
		}
		return false;
	}

	public boolean isTextureBound() {
		return m_texture_id != 0;
	}

	public float[] updateTexture() {
		synchronized (this) {
			if (m_update_texture && m_surface_texture != null) {
				// updateTexImage must run on the thread owning the texture's GL context. The flag
				// makes it latch only when a new frame has arrived.
				m_surface_texture.updateTexImage();
				m_update_texture = false;
			}

			if (m_surface_texture != null) {
				m_surface_texture.getTransformMatrix(m_transform);
				//flip y
				m_transform[4] = -m_transform[4];
				m_transform[5] = -m_transform[5];
				m_transform[6] = -m_transform[6];
				m_transform[7] = -m_transform[7];
				nativeRotate(m_transform, getRotation());
				return m_transform;
			}
		}
		return null;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surface) {
		synchronized (this) {
			m_update_texture = true;
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		synchronized (this) {
			if (m_surface_texture != null) {
				m_surface_texture.release();
			}
			m_surface_texture = null;
		}
	}
}
