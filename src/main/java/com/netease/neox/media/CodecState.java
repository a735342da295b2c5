/*
 * Decodes one audio or video track of a media file on its own thread, using MediaExtractor and
 * MediaCodec. initialize picks the first matching track and configures the decoder, and start
 * launches a loop that feeds samples in, drains decoded output, paces each buffer against the wall
 * clock and waits while paused. Audio is written to an AudioTrack. Video frames are copied into
 * one shared byte array guarded by a lock, which readers hold through lockVideoBuffer and
 * unlockVideoBuffer. seekTo, pauseCodec, restart and terminate reach the decode thread through
 * m_sync and the volatile flags.
 */
package com.netease.neox.media;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.netease.neox.NXLog;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class CodecState {
	CodecState(VideoPlayerMemory player) {
		m_player = player;
	}

	/**
	 * A non-null extractor means initialization already succeeded, so the call returns true at
	 * once. On any failure the audio track, codec and extractor are released and nulled, so a
	 * later call starts again from scratch.
	 */
	public boolean initialize(String path, boolean isAudio) {
		if (m_extractor != null) {
			return true;
		}
		m_seekTime = -1;
		m_isAudio = isAudio;
		boolean ok = true;
		String mime = "";
		try {
			m_extractor = new MediaExtractor();
			m_extractor.setDataSource(path);
			m_trackIndex = -1;
			m_videoWidth = 0;
			m_videoHeight = 0;
			m_duration = 0;
			// The first track whose MIME prefix matches the requested kind wins; the loop breaks
			// there, so m_format and mime still describe that track.
			for (int i = 0; i < m_extractor.getTrackCount(); ++i) {
				m_format = m_extractor.getTrackFormat(i);
				mime = m_format.getString(MediaFormat.KEY_MIME);
				if (m_isAudio && mime.startsWith("audio/")) {
					m_trackIndex = i;
					break;
				} else if (!m_isAudio && mime.startsWith("video/")) {
					m_trackIndex = i;
					break;
				}
			}
			if (m_trackIndex >= 0) {
				m_extractor.selectTrack(m_trackIndex);
				ok = m_isAudio ? initializeAudio() : initializeVideo();
			} else {
				ok = false;
			}
		} catch (Exception e) {
			NXLog.logException(e);
			m_player.triggerOnError();
			ok = false;
		}
		if (ok) {
			try {
				m_codec = MediaCodec.createDecoderByType(mime);
				if (!m_isAudio && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// From API 21 the decoder is asked for flexible YUV420 so frames can be read
					// as Image and converted by convertYUV420ToNV21.
					m_format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
				}
				m_codec.configure(m_format, null, null, 0);
				m_codec.start();
				m_bufferInfo = new MediaCodec.BufferInfo();
				// Before API 21, buffers are reached through these arrays, which getInputBuffer
				// and getOutBuffer index into.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					m_inputBuffers = m_codec.getInputBuffers();
					m_outputBuffers = m_codec.getOutputBuffers();
				}
				ok = true;
			} catch (Exception e) {
				NXLog.logException(e);
				m_player.triggerOnError();
				ok = false;
			}
		}
		if (!ok) {
			if (m_audioTrack != null) {
				m_audioTrack.release();
				m_audioTrack = null;
			}
			if (m_codec != null) {
				m_codec.release();
				m_codec = null;
			}
			if (m_extractor != null) {
				m_extractor.release();
				m_extractor = null;
			}
		}
		return ok;
	}

	public boolean isRunning() {
		return m_isRunning;
	}

	/**
	 * Resuming first wakes a paused decode thread. The codec, extractor and track are released
	 * only after the thread has been joined, so the thread never touches a released object.
	 */
	public void terminate() {
		resumeCodec();
		m_startTime = 0;
		synchronized (m_sync) {
			m_isRunning = false;
			if (m_trackIndex >= 0) {
				m_outputDone = true;
				// The wait ends when handleInput reaches end of stream, or when the thread's exit
				// block sets m_inputDone and notifies.
				while (!m_inputDone && m_thread != null) {
					try {
						m_sync.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				m_trackIndex = -1;
			}
			m_inputDone = m_outputDone = true;
		}
		if (m_thread != null) {
			try {
				m_thread.join();
			} catch (Exception e) {
				NXLog.logException(e);
			}
			m_thread = null;
		}
		if (m_audioTrack != null) {
			m_audioTrack.release();
			m_audioTrack = null;
		}
		if (m_extractor != null) {
			m_extractor.release();
			m_extractor = null;
		}
		if (m_codec != null) {
			m_codec.release();
			m_codec = null;
		}
	}

	/**
	 * Queues at most one sample and returns the result of advance, so false means the extractor
	 * has no more samples. It returns true when no input buffer frees up within the timeout or the
	 * thread is stopped. A sample with size 0 is not queued but is still skipped past.
	 */
	private boolean processInput(long pts) {
		while (m_isRunning) {
			int index = m_codec.dequeueInputBuffer(TIMEOUT_USEC);

			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				break;
			}

			if (index >= 0) {
				ByteBuffer buffer = getInputBuffer(index);
				int size = m_extractor.readSampleData(buffer, 0);
				if (size > 0) {
					m_codec.queueInputBuffer(index, 0, size, pts, 0);
				}
				return m_extractor.advance();
			}
		}

		return true;
	}

	private void handleInput() {
		handleSeek();
		// The sample time is read after any pending seek, so it reflects the new position.
		long pts = m_extractor.getSampleTime();
		if (!processInput(pts)) { // EOS
			// Retries until a free input buffer takes the empty end-of-stream marker, or until the
			// thread is stopped.
			while (m_isRunning) {
				int index = m_codec.dequeueInputBuffer(TIMEOUT_USEC);
				if (index >= 0) {
					m_codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					break;
				}
			}
			synchronized (m_sync) {
				m_inputDone = true;
				m_sync.notifyAll();
			}
		}
	}

	/**
	 * Drains output until nothing is ready within TIMEOUT_USEC. Any other negative index throws,
	 * and the run loop catches that and ends the thread.
	 */
	private void handleOutput() {
		while (m_isRunning && !m_outputDone) {
			int index = m_codec.dequeueOutputBuffer(m_bufferInfo, TIMEOUT_USEC);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				return;
			}
			if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					m_outputBuffers = m_codec.getOutputBuffers();
				}
				NXLog.i(0, String.format("%s INFO_OUTPUT_BUFFERS_CHANGED", m_isAudio ? "Audio" : "Video"));
				continue;
			}
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				m_outputFormat = m_codec.getOutputFormat();
				NXLog.i(0, String.format("%s INFO_OUTPUT_FORMAT_CHANGED:", m_isAudio ? "Audio" : "Video")
						+ m_outputFormat);
				if (!m_isAudio) {
					m_colorFormat = m_outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
					m_player.triggerOnVideoSizeChanged(m_videoWidth, m_videoHeight);
				}
				continue;
			}
			if (index < 0) {
				m_player.triggerOnError();
				throw new RuntimeException(String.format("unexpected result from %s decoder.dequeueOutputBuffer:%d", m_isAudio ? "Audio" : "Video", index));
			}
			if (m_bufferInfo.size > 0) {
				if (m_isAudio) {
					processAudio(getOutBuffer(index));
				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						processVideo(getOutBuffer(index));
					} else {
						processVideo(m_codec.getOutputImage(index));
					}
				}
				// The first frame after a start or seek anchors the clock; later frames block here
				// until their presentation time.
				m_startTime = adjustPresentationTime(m_startTime);
			}
			// Rendering is false because frames are copied out and there is no output surface.
			m_codec.releaseOutputBuffer(index, false);
			if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				synchronized (m_sync) {
					m_outputDone = true;
					if (!m_isAudio) {
						m_player.triggerOnCompletion();
					}
					m_sync.notifyAll();
				}
			}
		}
	}

	public void pauseCodec() {
		synchronized (m_sync) {
			m_isPaused = true;
			m_sync.notifyAll();
		}
	}

	public void resumeCodec() {
		synchronized (m_sync) {
			m_isPaused = false;
			m_sync.notifyAll();
		}
	}

	/**
	 * Runs on the decode thread. m_startTime is rebased so that now minus start equals the new
	 * sample time; for example, now 5,000,000 µs and sample 2,000,000 give start 3,000,000, so a
	 * frame at pts 2,500,000 is released at 5,500,000.
	 */
	private void handleSeek() {
		if (m_seekTime < 0 || m_trackIndex < 0 || m_extractor == null) {
			return;
		}
		m_extractor.seekTo(m_seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		m_codec.flush();
		m_startTime = System.nanoTime() / 1000 - m_extractor.getSampleTime();
		if (!m_isAudio) {
			m_player.triggerOnSeekComplete();
		}
		m_seekTime = -1;
	}

	public void start() {
		// A fresh thread is made on each call; restart joins the old one before calling this.
		m_thread = new Thread() {
			@Override
			public void run() {
				m_isRunning = true;
				m_inputDone = m_outputDone = false;
				while (m_isRunning && !(m_inputDone && m_outputDone)) {
					try {
						if (!m_inputDone) {
							handleInput();
						}
						if (!m_outputDone) {
							handleOutput();
						}
						// Pausing takes effect after a full input and output round. resumeCodec
						// wakes it, and so do terminate and restart by clearing m_isRunning and
						// notifying.
						synchronized (m_sync) {
							while (m_isPaused && m_isRunning) {
								m_sync.wait();
							}
						}
					} catch (Exception e) {
						NXLog.logException(e);
						break;
					}
				}
				// This runs however the loop ends, so a waiter in terminate is always released.
				synchronized (m_sync) {
					m_isRunning = false;
					m_inputDone = m_outputDone = true;
					m_sync.notifyAll();
				}
			}
		};
		m_thread.start();
	}

	/**
	 * Stops and joins the thread, rewinds to the start, flushes the codec and reuses it on a new
	 * thread. Setting m_startTime to 0 makes the first new frame re-anchor the clock.
	 */
	public void restart() throws InterruptedException {
		synchronized (m_sync) {
			m_isRunning = false;
			m_sync.notifyAll();
		}
		m_startTime = 0;
		if (m_thread != null) {
			m_thread.join();
			m_thread = null;
		}
		if (m_extractor != null) {
			m_extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		}
		if (m_codec != null) {
			m_codec.flush();
		}
		start();
	}

	@TargetApi(21)
	private ByteBuffer getInputBuffer(int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return m_codec.getInputBuffer(index);
		}
		return m_inputBuffers[index];
	}

	@TargetApi(21)
	private ByteBuffer getOutBuffer(int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return m_codec.getOutputBuffer(index);
		}
		return m_outputBuffers[index];
	}

	/**
	 * A start time of 0 means the clock is not anchored yet, so the current time in µs is returned
	 * and becomes the anchor. Otherwise the method waits until the elapsed time reaches the
	 * buffer's pts. For example, start 1,000,000, pts 40,000 and now 1,030,000 give a delay of
	 * 10,000 µs. It recomputes after each wakeup and returns early once the thread is stopped.
	 */
	private long adjustPresentationTime(long startTime) {
		if (startTime > 0) {
			long pts = m_bufferInfo.presentationTimeUs;
			long now = System.nanoTime() / 1000;
			long paused = now - startTime;
			long delay = pts - paused;
			while (delay > 0) {
				synchronized (m_sync) {
					try {
						// Splits µs into milliseconds and nanoseconds: 10,500 µs becomes 10 ms
						// plus 500,000 ns.
						m_sync.wait(delay / 1000, (int) ((delay % 1000) * 1000));
					} catch (InterruptedException e) {
					}
					if (!m_isRunning) {
						return startTime;
					}
				}
				now = System.nanoTime() / 1000;
				paused = now - startTime;
				delay = pts - paused;
			}

			return startTime;
		} else {
			return System.nanoTime() / 1000;
		}
	}

	/**
	 * Without an AudioTrack the samples are dropped. The scratch array grows only when too small
	 * and is reused for later buffers.
	 */
	private void processAudio(ByteBuffer buffer) {
		if (m_audioTrack == null) {
			return;
		}
		if (m_outputAudioTmpBuffer == null || m_outputAudioTmpBuffer.length < m_bufferInfo.size) {
			m_outputAudioTmpBuffer = new byte[m_bufferInfo.size];
		}
		buffer.position(0);
		buffer.get(m_outputAudioTmpBuffer, 0, m_bufferInfo.size);
		buffer.clear();
		m_audioTrack.write(m_outputAudioTmpBuffer, 0, m_bufferInfo.size);
	}

	/**
	 * The copy is made under the lock, so a reader holding lockVideoBuffer never sees a
	 * half-written frame.
	 */
	private void processVideo(ByteBuffer buffer) {

		m_videoOutputSync.lock();
		try {
			if (m_outputTmpBuffer == null || m_outputTmpBuffer.length < m_bufferInfo.size) {
				m_outputTmpBuffer = new byte[m_bufferInfo.size];
			}
			buffer.position(m_bufferInfo.offset);
			buffer.limit(m_bufferInfo.offset + m_bufferInfo.size);
			buffer.get(m_outputTmpBuffer, 0, buffer.remaining());
		} finally {
			m_videoOutputSync.unlock();
		}
	}

	@TargetApi(21)
	public static void convertYUV420ToNV21(Image imgYUV420, byte[] dst) {
		Rect crop = imgYUV420.getCropRect();
		int width = crop.width();
		int height = crop.height();
		Image.Plane[] planes = imgYUV420.getPlanes();
		byte[] rowData = new byte[planes[0].getRowStride()];
		int offset = 0;
		int outputStride = 1;
		// Y plane is copied first, then V and U are interleaved after it (NV21 layout)
		for (int planeID = 0; planeID < planes.length; planeID++) {
			if (planeID == 0) {
				offset = 0;
				outputStride = 1;
			} else if (planeID == 1) {
				offset = width * height + 1;
				outputStride = 2;
			} else if (planeID == 2) {
				offset = width * height;
				outputStride = 2;
			}
			ByteBuffer buffer = planes[planeID].getBuffer();
			int rowStride = planes[planeID].getRowStride();
			int pixelStride = planes[planeID].getPixelStride();
			int shift = (planeID == 0) ? 0 : 1;
			int w = width >> shift;
			int h = height >> shift;
			// Starts at the crop's top-left corner; chroma coordinates are halved.
			buffer.position((crop.top >> shift) * rowStride + (crop.left >> shift) * pixelStride);
			for (int row = 0; row < h; row++) {
				int length;
				// When both source and destination are packed, the row is copied in bulk.
				if (pixelStride == 1 && outputStride == 1) {
					length = w;
					buffer.get(dst, offset, length);
					offset += length;
				} else {
					// Reads only through the row's last sample, so the final row needs no padding;
					// for example, w=4 with pixelStride 2 reads 7 bytes.
					length = (w - 1) * pixelStride + 1;
					buffer.get(rowData, 0, length);
					for (int col = 0; col < w; col++) {
						dst[offset] = rowData[col * pixelStride];
						offset += outputStride;
					}
				}
				// Skips row padding to the next row start. This is not done after the last row, so
				// the position never goes past the buffer's end.
				if (row < h - 1) {
					buffer.position(buffer.position() + rowStride - length);
				}
			}
		}
	}

	/**
	 * The array is sized from bufferInfo.size, which has to cover the NV21 size of the crop.
	 */
	private void processVideo(Image image) {

		m_videoOutputSync.lock();
		try {
			if (m_outputTmpBuffer == null || m_outputTmpBuffer.length < m_bufferInfo.size) {
				m_outputTmpBuffer = new byte[m_bufferInfo.size];
			}
			convertYUV420ToNV21(image, m_outputTmpBuffer);
		} finally {
			m_videoOutputSync.unlock();
		}
	}

	/**
	 * On a non-null return the lock stays held, and the decoder's next frame copy blocks until the
	 * same thread calls unlockVideoBuffer. It returns null, holding nothing, for audio or before
	 * the first frame.
	 */
	public byte[] lockVideoBuffer() {
		if (m_isAudio) {
			return null;
		}
		m_videoOutputSync.lock();
		if (m_outputTmpBuffer != null) {
			return m_outputTmpBuffer;
		}
		m_videoOutputSync.unlock();
		return null;
	}

	public void unlockVideoBuffer() {
		if (m_isAudio) {
			return;
		}
		// The ownership check makes this a no-op after lockVideoBuffer returned null.
		if (m_videoOutputSync.isHeldByCurrentThread()) {
			m_videoOutputSync.unlock();
		}
	}

	private boolean initializeVideo() {
		m_videoWidth = m_format.getInteger(MediaFormat.KEY_WIDTH);
		m_videoHeight = m_format.getInteger(MediaFormat.KEY_HEIGHT);
		// Duration is stored in milliseconds, converted from the format's microseconds.
		m_duration = (int) (m_format.getLong(MediaFormat.KEY_DURATION) / 1000);
		return true;
	}

	/**
	 * Buffer size is four times the platform minimum, falling back to max input size if the
	 * minimum is not positive. It is then capped at max input size and rounded down to whole
	 * 16-bit frames; for example, stereo with a cap of 8,190 gives 8,188.
	 */
	private boolean initializeAudio() {
		int numChannels = m_format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		int sampleRate = m_format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, (numChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO), AudioFormat.ENCODING_PCM_16BIT);
		int maxInputSize = m_format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
		int bufferSize = minBufferSize > 0 ? minBufferSize * 4 : maxInputSize;
		if (bufferSize > maxInputSize) {
			bufferSize = maxInputSize;
		}
		bufferSize = (bufferSize / (numChannels * 2)) * (numChannels * 2);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					sampleRate,
					(numChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO),
					AudioFormat.ENCODING_PCM_16BIT,
					bufferSize, AudioTrack.MODE_STREAM);
		} else {
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			AudioFormat format = new AudioFormat.Builder()
					.setSampleRate(sampleRate)
					.setChannelMask(numChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO)
					.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
					.build();
			m_audioTrack = new AudioTrack(attributes, format, bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
		}

		// If play fails, the track is released and false makes initialize tear everything down.
		try {
			m_audioTrack.play();
		} catch (Exception e) {
			NXLog.logException(e);
			m_audioTrack.release();
			m_audioTrack = null;
			return false;
		}

		return true;
	}

	/**
	 * The decode thread applies the seek at its next handleInput.
	 */
	public void seekTo(long seek) {
		synchronized (m_sync) {
			m_seekTime = seek;
		}
	}

	public int getColorFormat() {
		return m_colorFormat;
	}

	public long getStartTime() {
		return m_startTime;
	}

	public long getDuration() {
		return m_duration;
	}

	/**
	 * Reports 0 until a first video frame has been copied.
	 */
	public int getVideoWidth() {
		if (m_outputTmpBuffer != null) {
			return m_videoWidth;
		} else {
			return 0;
		}
	}

	public int getVideoHeight() {
		if (m_outputTmpBuffer != null) {
			return m_videoHeight;
		} else {
			return 0;
		}
	}

	/**
	 * From API 21 only the left value is applied, to both channels.
	 */
	@TargetApi(21)
	void setVolume(float volumeLeft, float volumeRight) {
		if (!m_isAudio) {
			return;
		}
		synchronized (m_sync) {
			if (m_audioTrack != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					m_audioTrack.setStereoVolume(volumeLeft, volumeRight);
				} else {
					m_audioTrack.setVolume(volumeLeft);
				}
			}
		}
	}

	VideoPlayerMemory m_player = null;
	/**
	 * Monitor for the pause, done, seek and pacing waits and their notifications.
	 */
	private final Object m_sync = new Object();
	private MediaExtractor m_extractor;
	private MediaCodec m_codec;
	private MediaCodec.BufferInfo m_bufferInfo;
	private ByteBuffer[] m_inputBuffers;
	private ByteBuffer[] m_outputBuffers;
	private MediaFormat m_format;
	private MediaFormat m_outputFormat;
	private volatile boolean m_isRunning = false;
	private volatile boolean m_inputDone = false;
	private volatile boolean m_outputDone = false;
	private volatile boolean m_isPaused = false;
	private AudioTrack m_audioTrack;
	private byte[] m_outputTmpBuffer = null;
	private byte[] m_outputAudioTmpBuffer = null;
	private volatile int m_trackIndex = -1;
	private long m_seekTime = -1;
	/**
	 * Wall-clock µs that corresponds to media time 0; 0 means not yet anchored.
	 */
	private long m_startTime = 0;
	private boolean m_isAudio = false;
	private int m_videoWidth = 0;
	private int m_videoHeight = 0;
	private long m_duration = 0;
	private int m_colorFormat = 0;
	private Thread m_thread = null;
	/**
	 * Guards m_outputTmpBuffer between the decode thread and readers.
	 */
	private final ReentrantLock m_videoOutputSync = new ReentrantLock();
	/**
	 * Dequeue timeout in microseconds (10 ms).
	 */
	private static final int TIMEOUT_USEC = 10000;
}
