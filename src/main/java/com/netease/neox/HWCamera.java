/*
 * Wraps a Camera2 front camera for a host that reads preview frames either through a bound OpenGL
 * texture or as NV21 byte arrays. Static helpers count cameras and map lens facing, while
 * openCamera builds an instance whose device opens asynchronously; the device state callback
 * releases the open/close semaphore and, after an onStop, rebuilds the preview. startPreview waits
 * for the device, then submits a capture session that targets the bound texture's surface if there
 * is one, otherwise a YUV ImageReader. Each ImageReader frame is converted to NV21 and swapped
 * into a double buffer that callers read between lockBuffer and unlockBuffer. An orientation
 * listener keeps a snapped device rotation for getRotation.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class HWCamera extends HWCameraBase implements ImageReader.OnImageAvailableListener {
    private CameraDevice m_camera = null;
    private String m_cameraId = null;
    private CameraCharacteristics m_params = null;
    private int[] m_availablePrevewSizes = null;
    private int[] m_previewSize = null;
    private Surface m_previewSurface = null;
    private ImageReader m_imageReader = null;
    private CaptureRequest.Builder m_previewRequestBuilder;
    private CaptureRequest m_previewRequest;
    private CameraCaptureSession m_captureSession;
    /**
     * Stays true across onStop, which sets it again after stopPreview clears it, so onOpened can
     * tell that a preview must be rebuilt.
     */
    private boolean m_is_preview_started = false;
    /**
     * True once a session request has been submitted, not once it is configured; in the callbacks
     * only a failed configuration resets it.
     */
    private boolean m_is_creating_session = false;
    /**
     * Set by onStop and cleared by onOpened after it rebuilds the session on resume.
     */
    private boolean m_is_stopped = false;
    private int m_orientation = 0;
    /**
     * Double buffer of NV21 frames, each width*height*3/2 bytes: m_buffer0 is the frame handed out
     * by lockBuffer, and m_buffer1 is written by the next conversion and then swapped in.
     */
    private byte[] m_buffer0 = null;
    private byte[] m_buffer1 = null;
    /**
     * Guards the buffer swap against a caller that is reading m_buffer0 between lockBuffer and
     * unlockBuffer.
     */
    private final ReentrantLock m_sync = new ReentrantLock();
    /**
     * Held from the openCamera request until a device state callback fires, so closeCamera waits
     * out an open that is still in progress.
     */
    private Semaphore m_cameraOpenCloseLock = new Semaphore(1);
    /**
     * Held while a frame is converted and while the reader is closed, so the reader is not closed
     * in the middle of a conversion.
     */
    private Semaphore m_imageReaderCloseLock = new Semaphore(1);
    private OrientationEventListener mOrientationListener = null;
    /**
     * Last snapped device rotation: 0, 90, 180 or 270.
     */
    private int m_rotation_val = 0;

    /**
     * Creates the listener only once; later calls return early, so reopening on resume does not
     * stack listeners.
     */
    private void CreateOrientationListener() {
        if(mOrientationListener != null) {
            return;
        }
        mOrientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int i) {
                if (i == ORIENTATION_UNKNOWN)
                    return;

                // Snaps only readings within 10 degrees of a right angle and keeps the previous
                // value in between; e.g. 95 gives 90, while 120 leaves whatever was set before.
                if(i > 350 || i < 10) {
                    m_rotation_val = 0;
                } else if(i > 80 && i < 100) {
                    m_rotation_val = 90;
                } else if(i > 170 && i < 190) {
                    m_rotation_val = 180;
                } else if(i > 260 && i < 280) {
                    m_rotation_val = 270;
                }
            }
        };

        // When orientation cannot be detected, the listener stays disabled and m_rotation_val
        // stays 0.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener .disable();
        }
    }

    private void DestroyOrientationListener() {
        if(mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    private static CameraManager getCameraManager(Activity activity) {
        return (CameraManager)(activity.getSystemService(Context.CAMERA_SERVICE));
    }

    /**
     * Returns 0 when the camera service is missing or listing the cameras fails.
     */
    public static int getCameraCount(Activity activity) {
        try {
            CameraManager manager = getCameraManager(activity);
            if (manager != null) {
                return manager.getCameraIdList().length;
            }
        } catch (CameraAccessException e) {
            Log.e("NXCamcapture", "e: " + e);
        }
        return 0;
    }

    /**
     * Maps the Camera2 facing of the index-th id to IHWCamera constants, and returns an unmapped
     * value as it is; an out-of-range index or an access failure falls back to FACING_FRONT.
     */
    public static int getCameraFacing(Activity activity, int index) {
        try {
            CameraManager manager = getCameraManager(activity);
            if (manager != null) {
                String[] idList = manager.getCameraIdList();
                if (index < idList.length) {
                    CameraCharacteristics params = manager.getCameraCharacteristics(
                            idList[index]);
                    int facing = params.get(CameraCharacteristics.LENS_FACING);
                    switch (facing) {
                    case CameraCharacteristics.LENS_FACING_FRONT:
                        facing = IHWCamera.FACING_FRONT;
                        break;
                    case CameraCharacteristics.LENS_FACING_BACK:
                        facing = IHWCamera.FACING_BACK;
                        break;
                    case CameraCharacteristics.LENS_FACING_EXTERNAL:
                        facing = IHWCamera.FACING_EXTERNAL;
                        break;
                    default:
                        break;
                    }
                    return facing;
                }
            }
        } catch (CameraAccessException e) {
            Log.e("NXCamcapture", "e: " + e);
        }
        return IHWCamera.FACING_FRONT;
    }

    /**
     * Returns null if the service is missing or no front camera or permission is found; a non-null
     * camera may still have its device opening in the background.
     */
    public static HWCamera openCamera(Activity activity, int index) {
        CameraManager manager = getCameraManager(activity);
        if (manager == null) {
            return null;
        }
        HWCamera camera = new HWCamera(activity, index);
        if (camera.openCamera(manager)) {
            return camera;
        }
        return null;
    }

    private HWCamera(Activity activity, int index) {
        super(activity, index);
    }

    /**
     * Picks the first id that reports a front lens, without using the index given to the
     * constructor, and starts the asynchronous open; true means the open was requested, not that
     * it has finished.
     */
    private boolean openCamera(CameraManager mgr) {
        try {
            String idList[] = mgr.getCameraIdList();
            for (String itor: idList) {
                //找到前置摄像头, 不支持的话直接报错
                Integer facing = mgr.getCameraCharacteristics(itor).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    m_cameraId = itor;
                    break;
                }
            }

            if (m_cameraId == null) {
                Log.e("NXCamcapture", "find Front Camera failed!");
                return false;
            }

            //获取摄像头参数
            m_params = mgr.getCameraCharacteristics(m_cameraId);
            // Sensor orientation in degrees, cached for getSensorOrientation.
            m_orientation = m_params.get(CameraCharacteristics.SENSOR_ORIENTATION);

            if (getActivity().checkSelfPermission(android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e("NXCamcapture", "Camera permission is not granted!");
                return false;
            }

            // Times out after 2.5 s if an earlier open has not yet reached a state callback, and
            // then throws an unchecked exception instead of returning false.
            if (!m_cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            //打开摄像头, 结果通过回调返回，在多个时机需要异步尝试启动预览
            try {
                mgr.openCamera(m_cameraId, m_stateCallback, m_mainLoopHandler);
            } catch (CameraAccessException e) {
                // Released here because no state callback follows a request that failed.
                m_cameraOpenCloseLock.release();
                throw e;
            }

            //获取orientation（影响后续获取视频的方向）
            CreateOrientationListener();
            return true;
        } catch (CameraAccessException e) {
            Log.e("NXCamcapture", "e: " + e);
        } catch (InterruptedException e) {
            Log.e("NXCamcapture", "e: " + e);
        }
        return false;
    }

    /**
     * Writes the crop region as NV21: a full Y plane, then interleaved V,U pairs at half
     * resolution. V (plane 2) starts at width*height and U (plane 1) one byte later, both stepping
     * by 2; e.g. a 4x2 crop puts Y in bytes 0-7, V at 8 and 10 and U at 9 and 11, filling 12 =
     * 4*2*3/2 bytes.
     */
    private static void convertYUV420ToNV21(Image img, byte[] output) {
        Rect crop = img.getCropRect();
        final int width  = crop.width();
        final int height = crop.height();
        final Image.Plane[] planes = img.getPlanes();
        // Scratch row for strided planes, sized by the Y plane's row stride.
        final byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int outputStride = 1;
        for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
            switch (planeIndex) {
            case 0:
                channelOffset = 0;
                outputStride = 1;
                break;

            case 1:
                channelOffset = width * height + 1;
                outputStride = 2;
                break;

            case 2:
                channelOffset = width * height;
                outputStride = 2;
                break;
            }

            final ByteBuffer buffer = planes[planeIndex].getBuffer();
            final int rowStride = planes[planeIndex].getRowStride();
            final int pixelStride = planes[planeIndex].getPixelStride();
            // Chroma planes are subsampled by 2 in both directions, so for planes 1 and 2 the
            // width, height and crop origin are halved.
            final int shift = (planeIndex == 0) ? 0 : 1;
            final int itemWidth = width >> shift;
            final int itemHeight = height >> shift;

            ((Buffer) buffer).position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (int row = 0; row < itemHeight; ++row) {
                int length;
                // Tightly packed Y rows are copied in bulk; any other layout is gathered one
                // sample at a time.
                if (pixelStride == 1 && outputStride == 1) {
                    length = itemWidth;
                    buffer.get(output, channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reads only up to the row's last sample, not a whole row stride, because a
                    // plane's final row may end before a full stride; e.g. 320 samples at pixel
                    // stride 2 read 639 bytes.
                    length = (itemWidth - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < itemWidth; ++col) {
                        output[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }
                // Skips the row padding to reach the next row's start; this is left out after the
                // last row, where the buffer may end early.
                if (row < itemHeight - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - length);
                }
            }
        }
    }

    /**
     * Runs on the main looper for each frame. The first frame after the buffers are reset
     * allocates both buffers and fills m_buffer0 without a swap; later frames fill m_buffer1,
     * which is then swapped in under m_sync.
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        boolean ready = false;
        try {
            m_imageReaderCloseLock.acquire();

            Image img = reader.acquireNextImage();
            if (img != null) {
                if (m_buffer0 == null) {
                    m_buffer0 = new byte[img.getWidth() * img.getHeight() * 3 / 2];
                    m_buffer1 = new byte[img.getWidth() * img.getHeight() * 3 / 2];
                    convertYUV420ToNV21(img, m_buffer0);
                } else {
                    convertYUV420ToNV21(img, m_buffer1);
                    ready = true;
                }
                // Closing the image frees the reader's single slot; without this no further frame
                // could be acquired.
                img.close();
                previewReady();
            }
        } catch (InterruptedException e) {
            Log.e("NXCamcapture", "e: " + e);
        } finally {
            m_imageReaderCloseLock.release();
        }
        // The swap makes the just-converted array the new m_buffer0 and hands the older one back
        // for the next conversion.
        if (ready) {
            m_sync.lock();
            byte[] t = m_buffer1;
            m_buffer1 = m_buffer0;
            m_buffer0 = t;
            m_sync.unlock();
        }
    }

    static boolean isFirst = true;

    /**
     * Chooses the output: the bound texture's surface, resized to the preview size, or a new
     * one-image YUV_420_888 reader whose frames go to onImageAvailable. Returns true once the
     * session request is submitted; configuration and the repeating request complete later in the
     * callback.
     */
    private boolean createCameraPreviewSession() {
        int[] size = getPreviewSize();
        Surface surface;
        if (m_previewSurface != null) {
            getTexture().setDefaultBufferSize(size[0], size[1]);
            surface = m_previewSurface;
        } else {
            m_imageReader = ImageReader.newInstance(size[0], size[1], ImageFormat.YUV_420_888, 1);//最多保留1帧
            m_imageReader.setOnImageAvailableListener(this, m_mainLoopHandler);
            surface = m_imageReader.getSurface();
        }

        try {
            //创建表示预览画面的CaptureRequest对象
            m_previewRequestBuilder = m_camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Continuous-picture autofocus for the preview.
            m_previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            //设置预览画面的输出目标
            m_previewRequestBuilder.addTarget(surface);
            //创建CameraCaptureSession对象监听预览，实时获得相机信息
            m_camera.createCaptureSession(
                    Arrays.asList(surface),
                    //配置完成的回调函数
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            // The device may be closed by onStop or by an error before
                            // configuration completes; in that case the session is dropped.
                            if (null == m_camera) {
                                return;
                            }
                            Log.d("NXCamcapture", "CameraCaptureSession configured");
                            m_captureSession = cameraCaptureSession;
                            try {
                                //开启预览
                                m_previewRequest = m_previewRequestBuilder.build();
                                // The listener and handler are null, so capture results are not
                                // observed.
                                m_captureSession.setRepeatingRequest(m_previewRequest, null, null);
                                m_is_preview_started = true;
                            } catch (CameraAccessException e) {
                                Log.e("NXCamcapture", "e: " + e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                            Log.e("NXCamcapture", "CameraCaptureSession config failed");
                            m_is_creating_session = false;
                        }
                    }, m_mainLoopHandler);
        } catch (CameraAccessException e) {
            Log.e("NXCamcapture", "e: " + e);
            return false;
        }
        return true;
    }

    /**
     * Device state callbacks run on the main looper, and each one releases the
     * m_cameraOpenCloseLock permit taken in openCamera.
     */
    private final CameraDevice.StateCallback m_stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            Log.d("NXCamcapture", "CameraDevice opened");
            m_cameraOpenCloseLock.release();
            m_camera = cameraDevice;
            previewReady();
            // The preview is rebuilt here only after onStop, which leaves m_is_preview_started
            // true and sets m_is_stopped.
            if (m_is_preview_started && m_is_stopped) {
                m_is_creating_session = createCameraPreviewSession();
                m_is_stopped = false;
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Log.d("NXCamcapture", "CameraDevice disconnected");
            m_cameraOpenCloseLock.release();
            cameraDevice.close();
            m_camera = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            Log.e("NXCamcapture", "CameraDevice error: " + Integer.toString(i));
            m_cameraOpenCloseLock.release();
            cameraDevice.close();
            m_camera = null;
        }
    };

    /**
     * Camera, session and reader callbacks are all posted to this main-thread handler, so they run
     * one at a time.
     */
    private Handler m_mainLoopHandler = new Handler(Looper.getMainLooper());

    @Override
    public void stopPreview() {
        if (m_captureSession != null) {
            m_captureSession.close();
            m_captureSession = null;
        }
        closeImageReader();
        m_is_creating_session = false;
        m_is_preview_started = false;
        m_is_stopped = false;
        m_buffer1 = null;
        m_buffer0 = null;
    }

    /**
     * Waits for any conversion in onImageAvailable to finish before closing the reader.
     */
    private void closeImageReader() {
        try {
            m_imageReaderCloseLock.acquire();
            if (m_imageReader != null) {
                m_imageReader.close();
                m_imageReader = null;
            }
        } catch (InterruptedException e) {
            Log.e("NXCamcapture", "e: " + e);
        } finally {
            m_imageReaderCloseLock.release();
        }
    }

    /**
     * Blocks until a pending open has reached its callback, then closes the device if there is
     * one.
     */
    private void closeCamera() {
        try {
            m_cameraOpenCloseLock.acquire();
            if (m_camera != null) {
                m_camera.close();
                m_camera = null;
            }
        } catch (InterruptedException e) {
            Log.e("NXCamcapture", "e: " + e);
        } finally {
            m_cameraOpenCloseLock.release();
        }
    }

    @Override
    public boolean bindTexture(int textureId) {
        if (textureId > 0 && super.bindTexture(textureId)) {
            m_previewSurface = new Surface(getTexture());
            return true;
        }
        return textureId <= 0;
    }

    @Override
    public void close() {
        // Tears down in dependency order: session and reader first, then the surface that wraps
        // the texture, then the texture, the device and the orientation listener.
        stopPreview();

        if (m_previewSurface != null) {
            m_previewSurface.release();
            m_previewSurface = null;
        }

        destroyTexture();
        closeCamera();
        DestroyOrientationListener();
    }

    @Override
    public boolean startPreview() {
        // Polls up to six times, 300 ms apart (about 1.8 s in total), for onOpened to set
        // m_camera.
        for (int i = 0; m_camera == null && i <= 5; ++i) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return false;
            }
        }

        if (m_camera == null) {
            return false;
        }
        Log.d("NXCamcapture", "Camera startPreview");
        m_is_creating_session = createCameraPreviewSession();
        return m_is_creating_session;
    }

    /**
     * Lists SurfaceTexture output sizes as a flat array of width,height pairs, e.g.
     * {1920,1080,1280,720}, cached after the first success; a missing configuration map returns
     * {0,0}, which is not cached.
     */
    public int[] getSupportedPreviewSizes() {
        if (m_availablePrevewSizes == null) {
            StreamConfigurationMap map = m_params.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                return new int[]{0 ,0};
            }
            Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
            m_availablePrevewSizes = new int[sizes.length * 2];
            for (int i = 0; i < sizes.length; ++i) {
                m_availablePrevewSizes[i * 2] = sizes[i].getWidth();
                m_availablePrevewSizes[i * 2 + 1] = sizes[i].getHeight();
            }
        }
        return m_availablePrevewSizes;
    }

    @Override
    public boolean setPreviewSize(int width, int height) {
        int[] sizes = getSupportedPreviewSizes();
        boolean support = false;
        for (int i = 0; i < sizes.length / 2; ++i) {
            if (width == sizes[i * 2] && height == sizes[i * 2 + 1]) {
                support = true;
                break;
            }
        }
        if (support) {
            if (m_previewSize == null) {
                m_previewSize = new int[] { width, height };
            } else {
                m_previewSize[0] = width;
                m_previewSize[1] = height;
            }
            return true;
        }
        return false;
    }

    @Override
    public int[] getPreviewSize() {
        // Defaults to the first supported pair.
        if (m_previewSize == null) {
            int[] sizes = getSupportedPreviewSizes();
            m_previewSize = new int[] { sizes[0], sizes[1] };
        }
        return m_previewSize;
    }

    @Override
    public void onStop() {
        if (m_camera != null) {
            if (m_is_preview_started) {
                stopPreview();
                m_is_stopped = true;
                m_is_preview_started = true;
            }
            closeCamera();
        }
    }

    @Override
    public void onResume() {
        // Reruns the full open, which picks the front camera again and reuses the existing
        // orientation listener.
        openCamera(getCameraManager(getActivity()));
    }

    @Override
    public int getFacing() {
        int facing = m_params.get(CameraCharacteristics.LENS_FACING);
        switch (facing) {
        case CameraCharacteristics.LENS_FACING_FRONT:
            facing = IHWCamera.FACING_FRONT;
            break;
        case CameraCharacteristics.LENS_FACING_BACK:
            facing = IHWCamera.FACING_BACK;
            break;
        case CameraCharacteristics.LENS_FACING_EXTERNAL:
            facing = IHWCamera.FACING_EXTERNAL;
            break;
        default:
            break;
        }
        return facing;
    }

    @Override
    int getSensorOrientation() {
        return m_orientation;
    }

    @Override
    public byte[] lockBuffer() {
        m_sync.lock();
        if (m_buffer0 != null) {
            return m_buffer0;
        }
        m_sync.unlock();
        return m_buffer0;
    }

    @Override
    public void unlockBuffer() {
        m_sync.unlock();
    }

    @Override
    public int getRotation() {
        return m_rotation_val;
    }
}
