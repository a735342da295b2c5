/*
 * Wraps one opened camera, created only through openCamera, which returns null when the camera
 * cannot be opened. A caller binds a texture, may pick a preview size, and then starts the
 * preview. From then on each frame is drawn into the SurfaceTexture, which updateTexture latches,
 * and is also kept as an NV21 array that lockBuffer and unlockBuffer hand out. The texture flags
 * are guarded by this object's monitor and the frame array by m_sync; close stops the preview and
 * releases both camera and texture.
 */
package com.netease.neox.media.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.netease.neox.IHWCamera;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Camera on the android.hardware.Camera API, used by PluginMedia below API 21: preview into the
 * bound texture and NV21 frames through lockBuffer.
 */
@SuppressWarnings("deprecation")
public class HWCamera implements IHWCamera, Camera.PreviewCallback, SurfaceTexture.OnFrameAvailableListener {
    private final Activity m_activity;
    private final int m_index;
    private Camera m_camera;
    private SurfaceTexture m_texture;
    /**
     * 0 means no texture was bound with a frame listener, and updateTexture then does nothing.
     */
    private int m_texture_id = 0;
    private boolean m_update_texture = false;
    private boolean m_preview_ready = false;
    private boolean m_preview_started = false;
    /**
     * The most recent preview frame, replaced by each onPreviewFrame; null until the first frame
     * arrives.
     */
    private byte[] m_buffer = null;
    private final ReentrantLock m_sync = new ReentrantLock();

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getCameraFacing(int index) {
        // An index outside the cameras present is reported as front-facing rather than failing.
        if (index < 0 || index >= Camera.getNumberOfCameras()) {
            return IHWCamera.FACING_FRONT;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? IHWCamera.FACING_BACK : IHWCamera.FACING_FRONT;
    }

    public static HWCamera openCamera(Activity activity, int index) {
        try {
            Camera camera = Camera.open(index);
            return camera == null ? null : new HWCamera(activity, index, camera);
        } catch (RuntimeException e) {
            Log.e("NXCamcapture", "e: " + e);
            return null;
        }
    }

    private HWCamera(Activity activity, int index, Camera camera) {
        m_activity = activity;
        m_index = index;
        m_camera = camera;
    }

    @Override public int getIndex() { return m_index; }

    @Override public boolean isPreviewReady() { return m_preview_ready; }

    @Override public int getFacing() { return getCameraFacing(m_index); }

    @Override
    public boolean bindTexture(int textureId) {
        m_texture_id = textureId;
        m_texture = new SurfaceTexture(textureId);
        // Only a positive id gets the frame listener. With 0 no frame ever marks the texture for
        // update, and isPreviewReady turns true only through onPreviewFrame.
        if (textureId > 0) {
            m_texture.setOnFrameAvailableListener(this);
        }
        try {
            m_camera.setPreviewTexture(m_texture);
        } catch (IOException e) {
            Log.e("NXCamcapture", "e: " + e);
            return false;
        }
        return true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (this) {
            m_update_texture = true;
            m_preview_ready = true;
        }
    }

    @Override
    public int[] getSupportedPreviewSizes() {
        List<Camera.Size> sizes = m_camera.getParameters().getSupportedPreviewSizes();
        // Width and height pairs laid out flat: sizes 640x480 and 1280x720 give [640, 480, 1280,
        // 720].
        int[] result = new int[sizes.size() * 2];
        for (int i = 0; i < sizes.size(); i++) {
            result[i * 2] = sizes.get(i).width;
            result[i * 2 + 1] = sizes.get(i).height;
        }
        return result;
    }

    @Override
    public boolean setPreviewSize(int width, int height) {
        try {
            Camera.Parameters params = m_camera.getParameters();
            // A size the camera rejects makes setParameters throw, which is reported here as
            // false.
            params.setPreviewSize(width, height);
            m_camera.setParameters(params);
            return true;
        } catch (RuntimeException e) {
            Log.e("NXCamcapture", "e: " + e);
            return false;
        }
    }

    @Override
    public int[] getPreviewSize() {
        Camera.Size size = m_camera.getParameters().getPreviewSize();
        return new int[]{size.width, size.height};
    }

    @Override
    public boolean startPreview() {
        if (m_camera == null) {
            return false;
        }
        // Repeat calls while the preview runs change nothing. NV21 is set before the preview
        // starts, so every callback frame comes in that format.
        if (!m_preview_started) {
            Camera.Parameters params = m_camera.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);
            m_camera.setParameters(params);
            m_camera.setPreviewCallback(this);
            m_camera.startPreview();
            m_preview_started = true;
        }
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        m_sync.lock();
        m_buffer = data;
        m_sync.unlock();
        m_preview_ready = true;
    }

    @Override
    public void onResume() {
        // onResume and onStop start and stop the hardware preview but leave m_preview_started set,
        // so a later resume can restart it. Only stopPreview clears that flag and the frame
        // callback.
        if (m_preview_started && m_camera != null) {
            m_camera.startPreview();
        }
    }

    @Override
    public void onStop() {
        if (m_preview_started && m_camera != null) {
            m_camera.stopPreview();
        }
    }

    @Override
    public void updateTexture() {
        synchronized (this) {
            if (m_texture_id > 0 && m_update_texture && m_texture != null) {
                // updateTexImage must run on the thread that holds the texture's GL context. The
                // flag makes it latch at most once per new frame.
                m_texture.updateTexImage();
                m_update_texture = false;
            }
        }
    }

    @Override
    public void stopPreview() {
        if (m_preview_started && m_camera != null) {
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_preview_started = false;
        }
    }

    @Override
    public byte[] lockBuffer() {
        // On a non-null return the lock stays held, blocking onPreviewFrame, until the caller
        // calls unlockBuffer exactly once. On a null return the lock is already released, and
        // unlockBuffer must not follow.
        m_sync.lock();
        if (m_buffer != null) {
            return m_buffer;
        }
        m_sync.unlock();
        return null;
    }

    @Override
    public void unlockBuffer() {
        m_sync.unlock();
    }

    @Override
    public void close() {
        // Stops the preview and drops the callback before releasing the camera, then frees the
        // texture. A second close finds both null and does nothing more.
        stopPreview();
        if (m_camera != null) {
            m_camera.release();
            m_camera = null;
        }
        if (m_texture != null) {
            m_texture.release();
            m_texture = null;
        }
    }

    @Override
    public int getRotation() {
        int degrees = 0;
        switch (m_activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(m_index, info);
        // Front cameras add the display rotation to their mounting angle and back cameras subtract
        // it. A back camera at 90 with the display at ROTATION_90 gives 0; a front camera at 270
        // with the display at ROTATION_90 gives 0; a back camera at 90 with the display at
        // ROTATION_0 gives 90.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        // Returned in quarter turns, 0 to 3, so 90 degrees becomes 1.
        return result / 90;
    }
}
