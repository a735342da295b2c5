/*
 * Holds shared camera state: the owning activity, the requested index, the OpenGL SurfaceTexture a
 * camera can render into, and a preview-ready flag. Frame-available callbacks only flag a new
 * frame, and updateTexture later latches that frame into the texture. getRotation combines the
 * display rotation with the sensor orientation that subclasses supply.
 */
package com.netease.neox;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public abstract class HWCameraBase implements IHWCamera, SurfaceTexture.OnFrameAvailableListener  {
    private boolean m_is_preview_ready;
    private int m_index;
    private int m_texture_id = 0;
    private SurfaceTexture m_texture = null;
    private boolean m_update_texture = false;
    private Activity m_activity;

    HWCameraBase(Activity activity, int index) {
        m_activity = activity;
        m_index = index;
    }

    Activity getActivity() {
        return m_activity;
    }

    void previewReady() {  m_is_preview_ready = true;  }
    SurfaceTexture getTexture() {  return m_texture;  };
    int getTextureId() {  return m_texture_id;  }

    void destroyTexture() {
        if(m_texture !=  null) {
            m_texture.release();
            m_texture = null;
        }
    }

    public int getIndex() { return m_index; }
    public boolean isPreviewReady() { return m_is_preview_ready; }

    /**
     * Always returns true. The frame listener is attached only for a positive id.
     */
    public boolean bindTexture(int textureId) {
        m_texture_id = textureId;
        m_texture = new SurfaceTexture(textureId);
        if (m_texture_id > 0) {
            m_texture.setOnFrameAvailableListener(this);
        }
        return true;
    }

    /**
     * The flag is set under the same monitor that updateTexture reads it with.
     */
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (this) {
            m_update_texture = true;
            previewReady();
        }
    }

    /**
     * Must run on the thread whose GL context owns the texture, as updateTexImage requires. Each
     * call latches at most one pending frame.
     */
    public void updateTexture() {
        synchronized (this) {
            if (m_texture_id > 0) {
                if (m_update_texture && m_texture != null) {
                    m_texture.updateTexImage();
                    m_update_texture = false;
                }
            }
        }
    }

    // IHWCamera
    @Override
    public int getRotation() {
        int degrees = 0;
        switch (getActivity().getWindowManager().getDefaultDisplay()
                .getRotation()) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }

        int result = 0;
        int sensorOrientation = getSensorOrientation();
        // Front cameras add the display angle and back cameras subtract it. For example, sensor
        // 270 with display 90 gives 0 in front and 180 at the back.
        if (getFacing() == IHWCamera.FACING_FRONT) {
            result = (sensorOrientation + degrees) % 360;
        } else { // back-facing
            result = (sensorOrientation - degrees + 360) % 360;
        }
        // Returns a quarter-turn count from 0 to 3.
        return result / 90;
    }

    /**
     * The default of 0 treats the sensor as unrotated unless a subclass overrides it.
     */
    int getSensorOrientation() { return 0; }
}
