/*
 * Wraps an Android MediaCodec hardware decoder that renders decoded video straight onto a Surface
 * supplied by a DirectSurfaceHelper, instead of handing pixel buffers to the caller. The caller's
 * decode thread runs initDecode, decode and release, queueing compressed frames together with a
 * FrameInfo per frame. A separate output thread dequeues decoded buffers, matches each one back to
 * its FrameInfo, optionally drops stale buffers so only the newest is shown, and renders to the
 * surface. Resolution or view-rotation changes stop the output thread and rebuild the codec. For
 * H.264, optional SEI timing data is parsed on input, timestamped on output and handed to a
 * periodic reporter on its own scheduler thread.
 */
package org.webrtc;

import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Android hardware video decoder. */
public class DirectSurfaceVideoDecoder implements VideoDecoder {
  /**
   * Event codes recorded through HmAndroidCallbackDirectly at decoder errors, creation, rotation,
   * release and frame dropping.
   */
  public static final int COUNTLY_RTC_ANDROID_VIDEO_DECODER_ERROR = 13482;
  public static final int COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_CREATED = 13485;
  public static final int COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_CREATING = 13486;
  public static final int COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_ROTATED = 13487;
  public static final int COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_RELEASING = 13494;
  public static final int COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_RELEASED = 13495;
  public static final int COUNTLY_RTC_LOSS_AFTER_DECODED_ENABLE = 13496;
  public static final int COUNTLY_RTC_FIRST_LOSS_AFTER_DECODED = 13497;

  private static final String TAG = "SurfaceVideoDecoder";

  /**
   * Static, so one setting governs every decoder instance; while true, the output thread keeps
   * only the newest ready output buffer and drops older ones.
   */
  private static boolean lossFlag = true;

  // When true, vendor specific low latency decoding options are not applied.
  public static boolean isCloseDecoderLowLatency = false;

  /**
   * Also records an event with the new value, so each toggle shows up in the event log.
   */
  public static void setLossFrameFlag(boolean lossing) {
    Logging.d(TAG, "Set setLossFrameFlag is: " + lossing);
    lossFlag = lossing;
    HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_LOSS_AFTER_DECODED_ENABLE,
            "DirectSurfaceVideoDecoder lossing frame enable:" + lossing);
  }

  // Internal variable to store caused lost frame count and lost rate.
  private Double lossRate;
  /**
   * Cumulative count of dropped output buffers; the shown code never resets it, so it keeps
   * growing across reinitialisations.
   */
  private long renderLossCount;
  /**
   * Per-window counts of dequeued (Fps) and dropped (Lps) output buffers, folded into lossRate
   * roughly once a second and then reset.
   */
  private int renderFps;
  private int renderLps;
  private long lastSecond;

  /**
   * Both timeouts are in microseconds: 500 ms to wait for an input buffer, 100 ms per output poll.
   */
  private static final int DEQUEUE_INPUT_TIMEOUT_US = 500000;
  private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100000;

  // Sei data offsets in bytes.
  private static final int H264_SEI_CONTENT_START_OFFSET = 23;
  /**
   * End offset of the SEI window; with the start at 23 the window is 21 bytes, of which decode
   * reads 20 (one int and two longs).
   */
  private static final int H264_SEI_DATA_TOTAL_SIZE = 44;

  // --- keys for android.media.MediaFormat
  private static final String MEDIA_FORMAT_KEY_STRIDE = "stride";
  private static final String MEDIA_FORMAT_KEY_SLICE_HEIGHT = "slice-height";
  private static final String MEDIA_FORMAT_KEY_CROP_LEFT = "crop-left";
  private static final String MEDIA_FORMAT_KEY_CROP_RIGHT = "crop-right";
  private static final String MEDIA_FORMAT_KEY_CROP_BOTTOM = "crop-bottom";
  private static final String MEDIA_FORMAT_KEY_CROP_TOP = "crop-top";
  // ---

  // Maximum amount of time to wait for the decoder to release.
  private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;

  /**
   * Interval in seconds; multiplied by 1000 when the report task is scheduled, and used whenever
   * the reporter's own interval is not positive.
   */
  private final int defaultSeiReportInterval = 1;
  private int seiReportInterval;
  /**
   * Filled by the output thread and drained by the report task; every access to it is inside
   * seiReportLock.
   */
  private List<SeiData> frameSeiReportList;
  /**
   * FIFO of SEI records from the decode thread to the output thread, one entry per delta frame
   * whose SEI was parsed.
   */
  private BlockingDeque<SeiData> seiDataInfos;
  private boolean enableSeiDataReport;
  private HmDataReportToSaasSdk seiDataReport;
  private boolean isHisiDecoder;
  /**
   * Single texture buffer built in reformat and reused for every VideoFrame passed to the
   * callback; the pixels themselves go to the surface.
   */
  private VideoFrame.TextureBuffer constBuffer;
  /**
   * Reset to 0 on each init and passed unchanged to the frame-decode callback.
   */
  private long mFrameId;
  private boolean needToDropInput;

  /**
   * Surface the codec was configured with; once set, deliverDecodedFrame pauses while the view's
   * current surface is null.
   */
  private Surface surface;
  /**
   * One entry per queued input buffer, written by the decode thread and consumed by the output
   * thread either in order or by matching pts.
   */
  private final BlockingDeque<FrameInfo> frameInfos;
  private int colorFormat;

  /**
   * Cleared by releaseInternal or stopOnOutputThread; the output loop exits on the next check and
   * then releases the codec itself.
   */
  private volatile boolean running;
  /**
   * Passes a failure from the output thread to releaseInternal, which turns it into an ERROR
   * status.
   */
  private volatile Exception shutdownException;

  // Guards width and height shared between the decoder thread and the output thread.
  private final Object dimensionLock = new Object();

  // Guards frameSeiReportList shared between the output thread and the report thread.
  private final Object seiReportLock = new Object();

  /**
   * Written by initDecodeInternal and reformat, read by decode and deliverSurfaceFrame; the
   * cross-thread reads and writes are done under dimensionLock.
   */
  private int width;
  private int height;
  private int stride;
  private int sliceHeight;
  /**
   * Once true, reformat treats any later size change as fatal and stops the output thread.
   */
  private boolean hasDecodedFirstFrame;
  /**
   * Set on every init; decode returns NO_OUTPUT until a complete key frame has been queued.
   */
  private boolean keyFrameRequired;
  private final VideoCodecMimeType codecType;
  // Human readable display name of this video decoder to be returned by getImplementationName.
  private final String codecName;

  private final MediaCodecWrapperFactory mediaCodecWrapperFactory;

  /**
   * Null before init and after release; decode then returns UNINITIALIZED.
   */
  private MediaCodecWrapper codec;

  private Callback callback;
  private Thread outputThread;
  /**
   * Each checker binds to the thread that created it: the decoder checker in initDecode, the
   * output checker at the start of the output thread.
   */
  private ThreadUtils.ThreadChecker decoderThreadChecker;
  private ThreadUtils.ThreadChecker outputThreadChecker;

  // Renderedtexture metadata if the decoder writes to a Surface.
  private DecodedTextureMetadata renderedTextureMetadata;

  // Whether error has been reported.
  private boolean isReportedError;

  /**
   * Supplies both the surface to render on and the current desired rotation, which decode and
   * deliverSurfaceFrame compare with rotationDegree.
   */
  private DirectSurfaceHelper mRenderView;

  /**
   * Rotation the codec is currently configured with; a mismatch with the view triggers
   * reinitialisation in decode and suppresses rendering on output.
   */
  private int rotationDegree;

  // Whether codec has been inited.
  private boolean codecIsInit;

  /**
   * Handle and executor of the SEI report task; both are stopped by releaseSchedule.
   */
  private ScheduledFuture future;

  private ScheduledExecutorService scheduler;

  /**
   * Only validates and stores arguments; no codec is created until initDecode.
   */
  public DirectSurfaceVideoDecoder(MediaCodecWrapperFactory mediaCodecWrapperFactory,
                                   String codecName, VideoCodecMimeType codecType,
                                   int colorFormat, Object surface, int rotation) {
    // Rejects any color format not listed in MediaCodecUtils.DECODER_COLOR_FORMATS.
    if (!isSupportedColorFormat(colorFormat)) {
      throw new IllegalArgumentException("Unsupported color format: " + colorFormat);
    }
    Logging.d(TAG, "ctor"
        + " name: " + codecName + " type: " + codecType + " color format: " + colorFormat);
    this.mediaCodecWrapperFactory = mediaCodecWrapperFactory;
    this.codecName = codecName;
    this.codecType = codecType;
    this.colorFormat = colorFormat;
    // The surface argument must be a DirectSurfaceHelper, otherwise this cast throws
    // ClassCastException.
    this.mRenderView = (DirectSurfaceHelper) surface;
    this.rotationDegree = rotation;
    this.frameInfos = new LinkedBlockingDeque<>();
    this.renderFps = 0;
    this.renderLps = 0;
    this.lastSecond = 0;
    this.lossRate = 0.0;
  }

  /**
   * Binds the decoder thread checker to the calling thread and clears the one-error-report latch
   * before creating the codec; any exception thrown on the way is forwarded as a message and
   * turned into FALLBACK_SOFTWARE.
   */
  @Override
  public VideoCodecStatus initDecode(Settings settings, Callback callback) {
    try {
      this.decoderThreadChecker = new ThreadUtils.ThreadChecker();
      this.isReportedError = false;
      HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_CREATING, "begin to init direct surface decoder");
      this.callback = callback;
      Logging.d(TAG, "initDecode with Direct Surface mode:" + settings.width + "x" + settings.height);
      return initDecodeInternal(settings.width, settings.height);
    } catch (Exception e) {
      HmAndroidCallbackDirectly.hmCallbackDirectly("throwExceptionMsg", "initDecode Exception: " + e.toString());
    }
    return VideoCodecStatus.FALLBACK_SOFTWARE;
  }

  /**
   * Reports only the first error after each initDecode; later errors are only logged, so a single
   * failure cascade yields one event.
   */
  private void reportErrorToPrivilinCountly(String error) {
    if (isReportedError) {
      Log.e(TAG, "Already reported error, so ignore this report. error=" + error);
    } else {
      isReportedError = true;
      HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_ANDROID_VIDEO_DECODER_ERROR, error);
    }
  }

  /**
   * Returns true only when the codec's MIME type is "video/avc"; SEI parsing is enabled only in
   * that case.
   */
  public boolean isH264codec() {
    if (codecType.mimeType() != null) {
      return codecType.mimeType().equals("video/avc");
    } else {
      return false;
    }
  }

  /**
   * Starts a single-thread scheduler whose task, first after 100 ms and then every
   * seiReportInterval seconds, swaps out the pending SEI list under the lock and reports the copy
   * outside it, so the output thread is never blocked during the callback.
   */
  public void CreateSeiDataReportThread()
    {
      scheduler = Executors.newSingleThreadScheduledExecutor();
      future = scheduler.scheduleWithFixedDelay(new Runnable() {
        @Override
        public void run() {
          try {
            if (seiDataReport != null) {
              List<SeiData> seiReport = new ArrayList<>();
              synchronized (seiReportLock) {
                seiReport.addAll(frameSeiReportList);
                frameSeiReportList.clear();
              }
              seiDataReport.onFrameSeiDataReportCallback(seiReport);
            }
          } catch (Exception e) {
            Logging.e(TAG, "run sei data report scheduleAtFixedRate Exception");
          }
        }
      }, 100, seiReportInterval * 1000, TimeUnit.MILLISECONDS);
      return;
    }

  /**
   * Creates, configures and starts the codec, then starts the output thread and the optional SEI
   * reporter; every failure before the thread starts releases the codec and returns
   * FALLBACK_SOFTWARE so the caller can switch to software decoding.
   */
  private VideoCodecStatus initDecodeInternal(int width, int height) {
    int android_sdk_version = Build.VERSION.SDK_INT;
    decoderThreadChecker.checkIsOnValidThread();
    // Set on entry and cleared by releaseInternal; decode reports errors only while it is true, so
    // failures after a release are not reported.
    codecIsInit = true;
    Logging.d(TAG, "initDecodeInternal"
        + " name: " + codecName + " type: " + codecType + " width: " + width + " height: " + height);
    // A live output thread means the previous codec was never released; refusing here avoids two
    // threads driving codecs at once.
    if (outputThread != null) {
      Logging.e(TAG, "initDecodeInternal called while the codec is already running");
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    // Note:  it is not necessary to initialized dimensions under the lock, since the output thread
    // is not running.
    this.width = width;
    this.height = height;
    stride = width;
    sliceHeight = height;
    hasDecodedFirstFrame = false;
    keyFrameRequired = true;
    enableSeiDataReport = false;
    mFrameId = 0;

    try {
      codec = mediaCodecWrapperFactory.createByCodecName(codecName);
    } catch (IOException | IllegalArgumentException e) {
      reportErrorToPrivilinCountly("Cannot create media decoder " + codecName + e.toString());
      Logging.e(TAG, "Cannot create media decoder " + codecName);
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }
    try {
      MediaFormat format = MediaFormat.createVideoFormat(codecType.mimeType(), width, height);
      // Codec names containing this prefix are configured with flag 2 and get the extra trailer
      // bytes appended in decode.
      if (codecName.toUpperCase(Locale.getDefault()).indexOf("OMX.HISI.VIDEO.") != -1){
        isHisiDecoder = true;
      }
      else {
        isHisiDecoder = false;
      }
      
      // Vendor low-latency keys are picked by codec-name prefix, first match wins; the last branch
      // also needs SDK 29 or higher.
      if (!isCloseDecoderLowLatency) {
        // Enable low latency decoding.
        if (codecName.toUpperCase(Locale.getDefault()).indexOf("OMX.MTK.VIDEO.") != -1) {
          Logging.e(TAG, codecName + " set mtk lowlatency.");
          format.setInteger("vdec-lowlatency", 1);
        }
        else if (codecName.toUpperCase(Locale.getDefault()).indexOf("OMX.QCOM.VIDEO.") != -1) {
          Logging.e(TAG, codecName + " set qcom lowlatency.");
          format.setInteger("vendor.qti-ext-low-latency.enable", 1);
        }
        else if (android_sdk_version >= 29 && codecName.toUpperCase(Locale.getDefault()).indexOf("OMX.HISI.VIDEO.") != -1) {
          Logging.e(TAG, codecName + " set hisi lowlatency.");
          format.setInteger("vendor.hisi-ext-low-latency-video-dec.video-scene-for-low-latency-req", 1);
          format.setInteger("vendor.hisi-ext-low-latency-video-dec.video-scene-for-low-latency-rdy", -1);
        }
      }

      //Set video rotation feature to mediacodec
      if (android_sdk_version >= 21
              && rotationDegree != 0) {
        // Only a non-zero rotation is passed, and only on SDK 21 or higher; rotation 0 leaves the
        // key unset.
        Logging.d(TAG, " set mediaCodec rotation-degrees:" + rotationDegree);
        format.setInteger("rotation-degrees", rotationDegree);
      }

      // The surface is re-read from the view on every init, so a reinit after rotation or resize
      // uses whatever surface the view holds now.
      surface = mRenderView.getSurface();
      Logging.d(TAG, "configure with:" + surface);
      if (isHisiDecoder) {
        codec.configure(format, surface, null, 2);
      } else {
        codec.configure(format, surface, null, 0);
      }
      codec.start();
    } catch (IllegalStateException | IllegalArgumentException e) {
      reportErrorToPrivilinCountly("initDecode failed" + e.toString());
      Logging.e(TAG, "initDecode failed", e);
      // Release can itself throw on a half-configured codec; the error is logged and the reference
      // is cleared either way.
      try {
        codec.release();
      } catch (Exception e1) {
        Logging.e(TAG, "Media decoder release failed in initDecodeInternal", e1);
      }
      codec = null;
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }
    // running must be true before the thread starts, or its loop would exit at once and release
    // the codec.
    running = true;
    outputThread = createOutputThread();
    outputThread.start();

    // SEI parsing is enabled only when a reporter instance exists, the stream is H.264 and the
    // reporter asks for SEI data.
    seiDataReport = HmDataReportToSaasSdk.getInstance();
    if (seiDataReport != null) {
      enableSeiDataReport = isH264codec() ? seiDataReport.needToReportSeiData : false;
      seiReportInterval = seiDataReport != null ? seiDataReport.sampleInterval : 0;
    }
    if (enableSeiDataReport) {
      frameSeiReportList = new ArrayList<>();
      seiDataInfos = new LinkedBlockingDeque<>();
      // A non-positive sampleInterval falls back to 1 second, e.g. 0 gives a 1000 ms delay between
      // reports.
      seiReportInterval = seiReportInterval > 0 ? seiReportInterval : defaultSeiReportInterval;
      CreateSeiDataReportThread();
    }

    HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_CREATED, "init direct surface decoder successfully");
    Logging.d(TAG, "initDecodeInternal done");
    return VideoCodecStatus.OK;
  }

  /**
   * Validates state, strips the SEI header, reinitialises on size or rotation change, gates on a
   * complete key frame, then copies the payload into a codec input buffer and queues it with a
   * matching FrameInfo; hardware-side failures release the decoder and request software fallback.
   */
  @Override
  public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
    decoderThreadChecker.checkIsOnValidThread();
    if (codec == null || callback == null) {
      reportErrorToPrivilinCountly("decode uninitalized, codec: " + (codec != null) + ", callback: " + callback);
      return VideoCodecStatus.UNINITIALIZED;
    }

    // buffer and frame.buffer are the same object, so the SEI position and limit changes below
    // also decide what size and put() see.
    ByteBuffer buffer = frame.buffer;
    if (buffer == null) {
      reportErrorToPrivilinCountly("decode() - no input data");
      release();
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    // Delta frames carry sei data at the start of the buffer.
    if (enableSeiDataReport && frame.frameType == EncodedImage.FrameType.VideoFrameDelta
            && buffer.capacity() >= H264_SEI_DATA_TOTAL_SIZE)
     {
      //Copy sei data bytes [23, 44) to a new slice Buffer.
      frame.buffer.position(H264_SEI_CONTENT_START_OFFSET);
      frame.buffer.limit(H264_SEI_DATA_TOTAL_SIZE);
      ByteBuffer seiInfo_bytes = frame.buffer.slice();
      //Get frameId
      int frameId = seiInfo_bytes.getInt() >> 1;
      frameId = frameId - 255;
      //Get preEncodeTimestamp
      long preEncodeTimestamp = seiInfo_bytes.getLong() >> 1;
      //Get encodedTimestamp
      long encodedTimestamp = seiInfo_bytes.getLong() >> 1;
      // Wall-clock time in milliseconds when the frame entered the decoder, stored with the SEI
      // record.
      long preDecodeTimestamp = System.currentTimeMillis();
      SeiData seiData = new SeiData(frameId, preEncodeTimestamp, encodedTimestamp, preDecodeTimestamp,0);
      if(seiDataInfos != null)
      {
        seiDataInfos.offer(seiData);
      } 
      // Moves past the SEI window so only the remaining payload is queued; e.g. a 1000-byte buffer
      // leaves 956 bytes.
      frame.buffer.position(H264_SEI_DATA_TOTAL_SIZE);
      frame.buffer.limit(frame.buffer.capacity());
    }

    int size = buffer.remaining();
    if (size == 0) {
      reportErrorToPrivilinCountly("decode() - input buffer empty");
      release();
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    // Snapshot under the lock because reformat on the output thread may change these at any time.
    int width;
    int height;
    synchronized (dimensionLock) {
      width = this.width;
      height = this.height;
    }

    // Check if the resolution changed and reset the decoder if necessary.
    if (frame.encodedWidth * frame.encodedHeight > 0
        && (frame.encodedWidth != width || frame.encodedHeight != height)
    ) {
      // Skipped when either encoded dimension is 0; a successful reinit also resets
      // keyFrameRequired, so this same frame must be a complete key frame.
      VideoCodecStatus status = reinitDecode(frame.encodedWidth, frame.encodedHeight);
      if (status != VideoCodecStatus.OK) {
        return status;
      }
      width = frame.encodedWidth;
      height = frame.encodedHeight;
    }
    // A rotation change in the view forces a full codec rebuild because the rotation is applied
    // through the configure-time format.
    if (mRenderView.getRotateDegree() != rotationDegree) {
      rotationDegree = mRenderView.getRotateDegree();
      Logging.d(TAG, "reinitDecode caused by rotation-degrees:" + rotationDegree);
      HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_ROTATED, "reinitDecode caused by rotation-degrees:" + rotationDegree);
      VideoCodecStatus status = reinitDecode(width, height);
      if (status != VideoCodecStatus.OK) {
        return status;
      }
    }

    // Non-key or incomplete frames are dropped without error until the first complete key frame is
    // queued after init.
    if (keyFrameRequired) {
      // Check if key frame is required first. If it is not, we return without error, but this
      // frame is not decoded.
      if (frame.frameType != EncodedImage.FrameType.VideoFrameKey) {
        Logging.e(TAG, "decode() - key frame required first");
        return VideoCodecStatus.NO_OUTPUT;
      }
      if (!frame.completeFrame) {
        Logging.e(TAG, "decode() - complete frame required first");
        return VideoCodecStatus.NO_OUTPUT;
      }
    }

    int index;
    try {
      // Blocks for up to 500 ms; a negative index is treated as fatal below rather than retried.
      index = codec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_US);
    } catch (IllegalStateException e) {
      if (codecIsInit) {
        reportErrorToPrivilinCountly("dequeueInputBuffer failed" + e);
      }
      release();
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }
    if (index < 0) {
      // Decoder is falling behind. No input buffers available.
      // The decoder can't simply drop frames; it might lose a key frame.
      if (codecIsInit) {
        reportErrorToPrivilinCountly("decode() - no HW buffers available; decoder falling behind");
      }
      release();
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    ByteBuffer inputBuffer;
    try {
      // Indexes the codec's input buffer array with the dequeued index.
      inputBuffer = codec.getInputBuffers()[index];
    } catch (IllegalStateException e) {
      if (codecIsInit) {
        reportErrorToPrivilinCountly("getInputBuffers failed" + e);
      }
      release();
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    // The check covers only the frame payload; the appended trailer below is added only if room
    // remains.
    if (inputBuffer.capacity() < size) {
      // Decoder is in a bad state, since Java never decreases the size of any byte buffers.
      if (codecIsInit) {
        reportErrorToPrivilinCountly("decode() - HW buffer too small");
      }
      release();
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }
    // Copies buffer's remaining bytes and advances its position.
    inputBuffer.put(buffer);
    // The appended bytes count toward the queued size. They are appended only when the buffer
    // still has room; the capacity check above only covered the frame data itself.
    if(isHisiDecoder && !isCloseDecoderLowLatency) {
      //add "HSPICEND" info to activate decoder low latency on hisi chip.
      byte[] appendInfo = {0x00, 0x00, 0x00, 0x01, 0x1E, 0x48, 0x53, 0x50, 0x49, 0x43, 0x45, 0x4E, 0x44, 0x00, 0x00, 0x00, 0x01, 0x00};
      if (inputBuffer.remaining() >= appendInfo.length) {
        inputBuffer.put(appendInfo);
        size += appendInfo.length;
      }
    }


    // Save the timestamp and rotation values.
    long presentationTimestampNs = frame.captureTimeNs;
    // Capture time in nanoseconds becomes the codec pts in microseconds, e.g. 33,000,000 ns gives
    // 33,000 us; onFrame multiplies back by 1000.
    long pts = TimeUnit.NANOSECONDS.toMicros(presentationTimestampNs);
    // Offered before queueInputBuffer so the output thread can find the entry as soon as the codec
    // returns the frame.
    frameInfos.offer(new FrameInfo(SystemClock.elapsedRealtime(), frame.rotation, pts));
    try {
      codec.queueInputBuffer(index, 0, size, pts, 0);
    } catch (IllegalStateException e) {
      if (codecIsInit) {
        reportErrorToPrivilinCountly("queueInputBuffer failed" + e);
      }
      // Removes the entry just offered, since its input never reached the codec.
      frameInfos.pollLast();
      release();
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }
    // Cleared only after a successful queue, so a failed key frame keeps the gate closed.
    if (keyFrameRequired) {
      keyFrameRequired = false;
    }
    return VideoCodecStatus.OK;
  }

  /**
   * Always true for this decoder.
   */
  @Override
  public boolean getPrefersLateDecoding() {
    return true;
  }

  @Override
  public String getImplementationName() {
    return codecName;
  }

  /**
   * Read without dimensionLock, so from another thread this may lag behind a concurrent reformat.
   */
  @Override
  public int getDecodedWidth() {
    return width;
  }

  @Override
  public int getDecodedHeight() {
    return height;
  }

  /**
   * Stops the codec via releaseInternal, then drops the callback, pending frame metadata and, when
   * enabled, the SEI scheduler and queue; the returned status is releaseInternal's.
   */
  @Override
  public VideoCodecStatus release() {
    Logging.d(TAG, "release:" + Thread.currentThread().getName());
    HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_RELEASING, "start to release the surface decoder:" + Thread.currentThread().getName());
    VideoCodecStatus status = releaseInternal();
    callback = null;
    frameInfos.clear();
    if (enableSeiDataReport) {
      releaseSchedule();
      if(seiDataInfos != null)
      {
        seiDataInfos.clear();
      }
    }
    HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_DIRECT_SURFACE_VIDEO_DECODER_RELEASED, "return from releasing the surface decoder:" + status);
    return status;
  }

  /**
   * Signals the output thread to stop and waits up to 5 s for it; the output thread itself stops
   * and releases the codec.
   */
  private VideoCodecStatus releaseInternal() {
    codecIsInit = false;
    // Already stopped, e.g. after stopOnOutputThread or a second release call: nothing to join.
    if (!running) {
      Logging.d(TAG, "release: Decoder is not running.");
      return VideoCodecStatus.OK;
    }
    try {
      // The outputThread actually stops and releases the codec once running is false.
      running = false;
      // On timeout TIMEOUT is returned, but the finally block still drops the codec and thread
      // references.
      if (!ThreadUtils.joinUninterruptibly(outputThread, MEDIA_CODEC_RELEASE_TIMEOUT_MS)) {
        // Log an exception to capture the stack trace and turn it into a TIMEOUT error.
        Logging.e(TAG, "Media decoder release timeout", new RuntimeException());
        return VideoCodecStatus.TIMEOUT;
      }
      // A failure recorded by the output thread during release, or by stopOnOutputThread, is
      // consumed once and reported as ERROR.
      if (shutdownException != null) {
        // Log the exception and turn it into an error.
        Logging.e(TAG, "Media decoder release error", new RuntimeException(shutdownException));
        shutdownException = null;
        return VideoCodecStatus.ERROR;
      }
    } finally {
      codec = null;
      outputThread = null;
    }
    return VideoCodecStatus.OK;
  }

  /**
   * Tears down and rebuilds the codec at the new size; a failed release is returned as-is without
   * attempting the new init.
   */
  private VideoCodecStatus reinitDecode(int newWidth, int newHeight) {
    decoderThreadChecker.checkIsOnValidThread();
    Logging.d(TAG, "reinitDecode:" + Thread.currentThread().getName());
    VideoCodecStatus status = releaseInternal();
    if (status != VideoCodecStatus.OK) {
      return status;
    }
    return initDecodeInternal(newWidth, newHeight);
  }

  /**
   * The output loop polls for decoded buffers until running turns false, then releases the codec
   * on this same thread.
   */
  private Thread createOutputThread() {
    return new Thread("AndroidVideoDecoder.outputThread") {
      @Override
      public void run() {
        outputThreadChecker = new ThreadUtils.ThreadChecker();
        while (running) {
          deliverDecodedFrame();
        }
        releaseCodecOnOutputThread();
      }
    };
  }

  /**
   * One iteration of the output loop: dequeue a buffer, handle format changes, optionally skip to
   * the newest ready buffer, match its FrameInfo and SEI record, then render it;
   * IllegalStateException is logged and the loop simply tries again.
   */
  public void deliverDecodedFrame() {
    outputThreadChecker.checkIsOnValidThread();
    // While the view has lost its surface, waits 1 ms and returns without touching the codec, so
    // the loop idles until the surface is back or running is cleared.
    if (surface != null && mRenderView.getSurface() == null) {
      try {
        Thread.sleep(1);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
    try {
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      // Block until an output buffer is available (up to 100 milliseconds).  If the buffer is
      // available, decode it.  Otherwise go around the loop again.
      int index = codec.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);
      // A format change carries no buffer; only dimensions and the shared texture buffer are
      // updated.
      if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // Info about new output format.
        reformat(codec.getOutputFormat());
        Logging.d(TAG, "MediaCodec INFO_OUTPUT_FORMAT_CHANGED frame pts: " + info.presentationTimeUs);
        return;
      } else if (index < 0) {
        // Output buffer not available yet.
        Logging.v(TAG, "dequeueOutputBuffer returned " + index);
        return;
      }

      // Polls again with a 1 ms timeout; while another decoded buffer is ready, the older one is
      // released unrendered along with its FrameInfo and SEI entry, so only the newest buffer
      // reaches the surface.
      if (lossFlag) {
        renderFps++;
        MediaCodec.BufferInfo newInfo = new MediaCodec.BufferInfo();
        int newIndex = codec.dequeueOutputBuffer(newInfo, 1000);
        while (newIndex >= 0) {
          // Drop the Frame
          Logging.w(TAG, "dropping Frame ===: " + index);
          // Pops the head entry even in pts-match mode; the pts search below skips any older
          // entries left behind.
          frameInfos.poll();
          if (enableSeiDataReport && seiDataInfos != null) {
            seiDataInfos.poll();
          }
          codec.releaseOutputBuffer(index, false);

          index = newIndex;
          info = newInfo;
          renderFps++;
          renderLps++;

          // The first-drop event fires once per decoder lifetime, since renderLossCount is not
          // reset.
          if (++renderLossCount == 1) {
            HmAndroidCallbackDirectly.hmRecordCountlyEvent(COUNTLY_RTC_FIRST_LOSS_AFTER_DECODED,
                    "DirectSurfaceVideoDecoder is lossing a frame firstly");
          }

          newIndex = codec.dequeueOutputBuffer(newInfo, 1000);
        }
        // Loss rate over the window: e.g. 30 dequeued and 3 dropped gives 0.1, shown in onFrame as
        // 10 percent.
        long now = System.currentTimeMillis();
        if (now - lastSecond > 1000) {
          lossRate = (double) renderLps / (double) renderFps;
          renderLps = 0;
          renderFps = 0;
          lastSecond = now;
        }
      }

      FrameInfo frameInfo = null;
      // In pts mode, queued entries older than the output pts are discarded. A newer entry is
      // logged and put back at the head, and the search stops. The search also stops at an exact
      // match. If no entry matches, frameInfo stays null.
      if (VideoFrame.getFrameInfoMatchByPts()) {
        // Entries older than the output pts are discarded; the search stops at an exact match or
        // at the first newer entry, which is pushed back.
        FrameInfo tempFrameInfo = null;
        while (frameInfos.size() > 0) {
          tempFrameInfo = frameInfos.poll();
          if (tempFrameInfo == null) {
            continue;
          }
          if (tempFrameInfo.presentationTimeUs < info.presentationTimeUs) {
            continue;
          }
          if (tempFrameInfo.presentationTimeUs == info.presentationTimeUs) {
            frameInfo = tempFrameInfo;
            break;
          }
          Logging.w(TAG, "New decoded frame pts less than queue item, cur pts: " + info.presentationTimeUs);
          frameInfos.offerFirst(tempFrameInfo);
          break;
        }
      } else {
        // Without pts matching, entries are assumed to come out in the same order as they were
        // queued.
        frameInfo = frameInfos.poll();
      }

      Integer decodeTimeMs = null;
      int rotation = 0;
      if (frameInfo != null) {
        // Decode time is measured from when the input was queued to now, in milliseconds.
        decodeTimeMs = (int) (SystemClock.elapsedRealtime() - frameInfo.decodeStartTimeMs);
        rotation = frameInfo.rotation;
        if (enableSeiDataReport)
        {
          long decodedTimestamp = System.currentTimeMillis();
          // One SEI record is taken per delivered frame that has a FrameInfo, stamped with the
          // output-side wall-clock time and queued for the next report.
          SeiData newFrameSeiData = seiDataInfos.poll();
          if(frameSeiReportList != null && newFrameSeiData != null)
          {
            newFrameSeiData.decodedTimestamp = decodedTimestamp;
            synchronized (seiReportLock) {
              frameSeiReportList.add(newFrameSeiData);
            }
          }
        }
      } else {
        Logging.e(TAG, "frameInfo is null.");
      }

      // Marks that sizes are now fixed; reformat treats later size changes as fatal.
      hasDecodedFirstFrame = true;
      // The frame-decode callback is invoked for every rendered buffer when the reporter provides
      // one.
      if (seiDataReport != null) {
        if (seiDataReport.getIFrameCallback() != null) {
          long timeStamp = System.currentTimeMillis();
          seiDataReport.getIFrameCallback().onFrameDecode(mFrameId, timeStamp);
        }
      }
      // Frames with no FrameInfo are still rendered, with rotation 0 and a null decode time.
      deliverSurfaceFrame(index, info, rotation, decodeTimeMs);
    } catch (IllegalStateException e) {
      Logging.e(TAG, "deliverDecodedFrame failed", e);
    }
  }
  /**
   * Publishes frame metadata to the callback first, then renders or drops the buffer and feeds the
   * render duration plus 5 ms back to the view.
   */
  private void deliverSurfaceFrame(
    int index, MediaCodec.BufferInfo info, int rotation, Integer decodeTimeMs) {
    int width,height;
    synchronized (dimensionLock) {
      width = DirectSurfaceVideoDecoder.this.width;
      height = DirectSurfaceVideoDecoder.this.height;
    }
    // Must be set before onFrame, which reads it.
    renderedTextureMetadata = new DecodedTextureMetadata(info.presentationTimeUs, decodeTimeMs);
    onFrame(null);
    long renderStartTime = SystemClock.elapsedRealtime();
    // While the view's rotation differs from the codec's, the buffer is dropped; the next decode
    // call rebuilds the codec with the new rotation.
    if (mRenderView.getRotateDegree() != rotationDegree) {
      codec.releaseOutputBuffer(index, false);  // Drop the buffer without rendering.
    } else {
      codec.releaseOutputBuffer(index, true);  // Render to the surface.
    }
    long renderTimeMs = SystemClock.elapsedRealtime() - renderStartTime;
    mRenderView.setRenderDelayMs((int)(renderTimeMs + 5));
  }

  /**
   * The argument is ignored; a VideoFrame around the shared texture buffer is built from
   * renderedTextureMetadata, with rotation 0 and the current loss statistics.
   */
  public void onFrame(VideoFrame frame) {
    final Integer decodeTimeMs;
    final long timestampNs;
    decodeTimeMs = renderedTextureMetadata.decodeTimeMs;
    // Microseconds to nanoseconds, e.g. 33,000 us becomes 33,000,000 ns.
    timestampNs = renderedTextureMetadata.presentationTimestampUs * 1000;
    VideoFrame newFrame = new VideoFrame(constBuffer, 0/* rotation */, timestampNs);
    // Loss rate is passed as a whole percentage, e.g. 0.1 becomes 10; the count is the cumulative
    // number of drops.
    newFrame.setRenderLossInfo((int) (lossRate * 100), renderLossCount);
    callback.onDecodedFrame(newFrame, decodeTimeMs, null);
  }

  /**
   * Applies a new codec output format: derives the visible size, stores it and rebuilds the shared
   * texture buffer, then updates stride and slice height.
   */
  private void reformat(MediaFormat format) {
    outputThreadChecker.checkIsOnValidThread();
    Logging.d(TAG, "Decoder format changed: " + format.toString());
    final int newWidth;
    final int newHeight;
    if (format.containsKey(MEDIA_FORMAT_KEY_CROP_LEFT)
        && format.containsKey(MEDIA_FORMAT_KEY_CROP_RIGHT)
        && format.containsKey(MEDIA_FORMAT_KEY_CROP_BOTTOM)
        && format.containsKey(MEDIA_FORMAT_KEY_CROP_TOP)) {
      // Crop bounds are inclusive, e.g. crop-left 0 and crop-right 1279 give a width of 1280.
      newWidth = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_RIGHT)
          - format.getInteger(MEDIA_FORMAT_KEY_CROP_LEFT);
      newHeight = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_BOTTOM)
          - format.getInteger(MEDIA_FORMAT_KEY_CROP_TOP);
    } else {
      newWidth = format.getInteger(MediaFormat.KEY_WIDTH);
      newHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
    }
    // Compare to existing width, height, and save values under the dimension lock.
    synchronized (dimensionLock) {
      // After the first decoded frame a size change is not accepted here; the output thread is
      // stopped and release reports ERROR.
      if (hasDecodedFirstFrame && (width != newWidth || height != newHeight)) {
        stopOnOutputThread(new RuntimeException("Unexpected size change. Configured " + width + "*"
            + height + ". New " + newWidth + "*" + newHeight));
        return;
      }
      width = newWidth;
      height = newHeight;
      // Texture id -1 with an identity matrix and no-op ref-count callbacks; the buffer only
      // carries width and height for the callback.
      constBuffer = new TextureBufferImpl(
        newWidth, newHeight, VideoFrame.TextureBuffer.Type.OES,
        -1, new Matrix(), null, null,
        new TextureBufferImpl.RefCountMonitor() {
          @Override
          public void onRetain(TextureBufferImpl textureBuffer) {
          }
          @Override
          public void onRelease(TextureBufferImpl textureBuffer) {
          }
          @Override
          public void onDestroy(TextureBufferImpl textureBuffer) {
          }
        });
    }

    synchronized (dimensionLock) {
      if (format.containsKey(MEDIA_FORMAT_KEY_STRIDE)) {
        stride = format.getInteger(MEDIA_FORMAT_KEY_STRIDE);
      }
      if (format.containsKey(MEDIA_FORMAT_KEY_SLICE_HEIGHT)) {
        sliceHeight = format.getInteger(MEDIA_FORMAT_KEY_SLICE_HEIGHT);
      }
      Logging.d(TAG, "Frame stride and slice height: " + stride + " x " + sliceHeight);
      // Keep stride and slice height at least as large as width and height.
      stride = Math.max(width, stride);
      sliceHeight = Math.max(height, sliceHeight);
    }
  }

  /**
   * Runs after the loop ends; a stop failure is only logged, while a release failure is stored for
   * releaseInternal to report.
   */
  private void releaseCodecOnOutputThread() {
    outputThreadChecker.checkIsOnValidThread();
    Logging.d(TAG, "Releasing MediaCodec on output thread");
    try {
      codec.stop();
    } catch (Exception e) {
      Logging.e(TAG, "Media decoder stop failed", e);
    }
    try {
      codec.release();
    } catch (Exception e) {
      Logging.e(TAG, "Media decoder release failed", e);
      // Propagate exceptions caught during release back to the main thread.
      shutdownException = e;
    }
    // Also stops the SEI scheduler from this thread; releaseSchedule tolerates being called again
    // from release.
    if (enableSeiDataReport) {
      releaseSchedule();
    }
    Logging.d(TAG, "Release on output thread done");
  }

  /**
   * Only flags the stop; the loop exits on its next check and releases the codec, and the
   * exception surfaces in releaseInternal.
   */
  private void stopOnOutputThread(Exception e) {
    outputThreadChecker.checkIsOnValidThread();
    running = false;
    shutdownException = e;
    return;
  }

  /**
   * Linear search over the supported format list.
   */
  private boolean isSupportedColorFormat(int colorFormat) {
    for (int supported : MediaCodecUtils.DECODER_COLOR_FORMATS) {
      if (supported == colorFormat) {
        return true;
      }
    }
    return false;
  }

  /**
   * Cancels the task without interrupting a running report, then shuts the executor down if it is
   * still live.
   */
  private void releaseSchedule()
  {
    if(future != null)
    {
      future.cancel(false);
    }
    if(scheduler != null && !scheduler.isShutdown())
    {
      scheduler.shutdownNow();
    }
  }

  // Struct to hold information that's passed along the ByteBuffer through the decoder.
  public static class FrameInfo {
    /**
     * Elapsed-realtime milliseconds when the input was queued; used to compute the decode time.
     */
    public final long decodeStartTimeMs;
    public final int rotation;
    /**
     * Codec pts in microseconds, used to pair decoded output with this entry.
     */
    public final long presentationTimeUs;

    public FrameInfo(long decodeStartTimeMs, int rotation, long presentationTimeUs) {
      this.decodeStartTimeMs = decodeStartTimeMs;
      this.rotation = rotation;
      this.presentationTimeUs = presentationTimeUs;
    }
  }

  // Struct to hold information that's passed along the surface texture after the decoder.
  public static class DecodedTextureMetadata {
    /**
     * Output pts in microseconds; onFrame converts it to nanoseconds.
     */
    public final long presentationTimestampUs;
    /**
     * Null when no FrameInfo matched the decoded buffer.
     */
    public final Integer decodeTimeMs;

    public DecodedTextureMetadata(
        long presentationTimestampUs, Integer decodeTimeMs) {
      this.presentationTimestampUs = presentationTimestampUs;
      this.decodeTimeMs = decodeTimeMs;
    }
  }
}
