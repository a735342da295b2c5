/*
 * Plays a media source on a dedicated worker thread that runs a request-driven state machine.
 * Public calls such as prepare, start, pause, stop and reset only post a pending request into
 * m_request under m_sync and notify. The worker takes the request and dispatches on m_state to a
 * process method that performs the transition. Decoding goes to two CodecState instances: video is
 * required and audio is optional. They are built on prepare and terminated on stop or finalize.
 * open must come first; it reads rotation metadata, starts the worker and blocks until the worker
 * owns the state.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.netease.neox.NXLog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerMemory extends VideoPlayerBase {

	 private static final int TIMEOUT_USEC = 10000;
	 private final Object m_sync = new Object();
	 private String m_dataSource;
	 private MediaMetadataRetriever m_metadata;
	 private boolean m_start_after_prepare = false;
	 /**
	  * Set true by the worker when it starts. open waits for it, and every process method ANDs it
	  * into its continue flag.
	  */
	 private volatile boolean m_isRunning = false;
	 private CodecState m_video;
	 private CodecState m_audio;
	 private boolean m_isComplete = false;
	 private boolean m_isLooping;
	 private int m_state;
	 /**
	  * Holds at most one pending request. A later call overwrites one the worker has not yet
	  * taken, and the worker resets it to REQ_NON when it reads it.
	  */
	 private int m_request;
	 /**
	  * Incremented for each video seek in seekTo and decremented in triggerOnSeekComplete, so
	  * isSeeking stays true while any seek is outstanding. Audio seeks are not counted.
	  */
	 private AtomicInteger m_seekingCount = new AtomicInteger(0);
	
	 private static final int STATE_PREINIT = 0;
	 private static final int STATE_INIT = 1;
	 private static final int STATE_PREPARING = 2;
	 private static final int STATE_PREPARED = 3;
	 private static final int STATE_PLAYING = 4;
	 private static final int STATE_COMPLETE = 5;
	 private static final int STATE_PAUSED = 6;
	 private static final int STATE_STOPPED = 7;
	 private static final int STATE_FINALIZED = 8;
	
	 private static final int REQ_NON = 0;
	 private static final int REQ_OPEN = 1;
	 private static final int REQ_PREPARE = 2;
	 private static final int REQ_START = 3;
	 private static final int REQ_STOP = 4;
	 private static final int REQ_PAUSE = 5;
	 private static final int REQ_FINALIZE = 6;
		
	 private final Runnable m_movieTask = new Runnable() {
		 public final void run() {
			 boolean loop = false;
			 try {
				 synchronized(m_sync)
				 {
					 // Publishing the running flag and notifying releases open(), which waits on
					 // m_sync until this point. Any request posted before this is discarded.
					 loop = m_isRunning = true;
					 m_request = REQ_NON;
					 m_sync.notifyAll();
					 m_state = STATE_INIT;
				 }
				 while (loop) {
					 try {					
						 int req;
						 synchronized(m_sync)
						 {
							 // Reading and clearing the request in one locked block means each
							 // request is acted on once.
							 loop = m_isRunning;
							 req = m_request;
							 m_request = REQ_NON;
						 }						
						if(loop)
						{
							 switch (m_state) {
								case STATE_INIT:
									 loop = processInit(req);
									 break;
								case STATE_PREPARING:
									 loop = true;
									 break;
								case STATE_PREPARED:
									 loop = processPrepared(req);
									 break;
								case STATE_PLAYING:
									 loop = processPlaying(req);
									 break;
								case STATE_COMPLETE:
									 loop = processComplete(req);
									 break;
								case STATE_PAUSED:
									 loop = processPaused(req);
									 break;
								case STATE_STOPPED:
									 loop = processStopped(req);
									 break;
							 }
							 // After each state step, a completion reported by a codec becomes
							 // either STATE_COMPLETE or a restart when looping.
							 handleLoop();
						 }
					 } catch (InterruptedException e) {
						 // terminate thread
						 loop = false;
						 break;
					 } catch (Exception e) {
						 NXLog.logException(e);
						 loop = false;
						 break;
					 }
				 }
			 }
			 finally
			 {
				 handleFinalize();
			 }
		 }
	 };
	
	public VideoPlayerMemory(Activity context) {
		super(context);
	 	m_state = STATE_PREINIT;
	}

	@Override 
	public boolean open(String dataSource) {
		// open succeeds at most once. After finalize the state is STATE_FINALIZED, so a finalized
		// player cannot be reopened.
		if (m_state != STATE_PREINIT) {
			 NXLog.e("VideoPlayer has already been openend or has been finalized!");
			 return false;
		}

		try {
			m_metadata = new MediaMetadataRetriever();
			m_metadata.setDataSource(dataSource);

			m_dataSource = dataSource;
			 
			updateMovieInfo();
			 
			new Thread(m_movieTask, "MovieTask").start();
			 
			// Waiting here until the worker has cleared m_request and set STATE_INIT keeps
			// requests posted after open returns from being wiped by the worker's startup.
			synchronized (m_sync) {
				if(!m_isRunning)
				{
					 m_sync.wait();
				}
			}			 
		} catch (Exception e) {
			NXLog.logException(e);
			if(m_metadata != null) {
			 	releaseRetriever(m_metadata);
			 	m_metadata = null;
			}
			return false;
		}
		return true;
	}

	/**
	 * In STATE_INIT only prepare and finalize are accepted, and any other request ends the worker.
	 * If no new request arrived while handling this one, the thread blocks on m_sync until one
	 * does.
	 */
	private boolean processInit(int req) throws InterruptedException {
		boolean next = true;

		switch (req) {
		case REQ_NON:
			break;
		case REQ_PREPARE:
			handlePrepare();
			break;
		case REQ_FINALIZE:
			next = false;
			break;
		default:
			NXLog.e("VideoPlayer has not been prepared!");
			ErrorInvalidState();
			break;
		}
		synchronized(m_sync) {
			next &= m_isRunning;
			if(next && m_request == REQ_NON) {
				m_sync.wait();
			}
		}
		return next;
	}

	/**
	 * A pause request here is ignored, and a repeated prepare falls to the default branch and is
	 * dropped too; that branch waits for the next request.
	 */
	private boolean processPrepared(int req) throws InterruptedException {
		boolean next = true;

		switch (req) {
		case REQ_OPEN:
			ErrorInvalidState();
			break;
		case REQ_STOP:
			handleStop();
			break;
		case REQ_START:
			handleStart();
			break;
		case REQ_PAUSE:
			break;
		case REQ_FINALIZE:
			next = false;
			break;
		default:
			synchronized(m_sync) {
				if(m_request == REQ_NON) {
					m_sync.wait();
				}
			}
			break;
		}

		synchronized(m_sync) {
			next &= m_isRunning;
		}
		return next;
	}

	/**
	 * This method has no waiting branch, so while playing the worker loops without blocking and
	 * handleLoop can see completion on each pass.
	 */
	private boolean processPlaying(int req) {
		boolean next = true;

		switch (req) {
		case REQ_PREPARE:
			ErrorInvalidState();
			break;
		case REQ_STOP:
			handleStop();
			break;
		case REQ_PAUSE:
			handlePause();
			break;
		case REQ_FINALIZE:
			next = false;
			break;
		}

		synchronized(m_sync) {
			next &= m_isRunning;
		}
		return next;
	}

	/**
	 * From STOPPED, prepare rebuilds the codecs. Start or pause here is an error that ends the
	 * worker.
	 */
	private boolean processStopped(int req) throws InterruptedException, IOException {
		boolean next = true;

		switch (req) {
		case REQ_PREPARE:
			handlePrepare();
			break;
		case REQ_START:
		case REQ_PAUSE:
			ErrorInvalidState();
			break;
		case REQ_FINALIZE:
			next = false;
			break;
		default:
			synchronized(m_sync) {
				if(m_request == REQ_NON) {
					m_sync.wait();
				}
			}
			break;
		}

		synchronized(m_sync) {
			next &= m_isRunning;
		}
		return next;
	}

	/**
	 * Start resumes the paused codecs; a repeated pause falls to the default branch and is
	 * dropped.
	 */
	private boolean processPaused(int req) throws InterruptedException {
		boolean next = true;

		switch (req) {
		case REQ_PREPARE:
			ErrorInvalidState();
			break;
		case REQ_START:
			handleStart();
			break;
		case REQ_STOP:
			handleStop();
			break;
		case REQ_FINALIZE:
			next = false;			
			break;
		default:
			synchronized(m_sync) {
				if(m_request == REQ_NON) {
					m_sync.wait();
				}
			}
			break;
		}

		synchronized(m_sync) {
			next &= m_isRunning;
		}
		return next;
	}

	/**
	 * Start here restarts both codecs from the beginning, via the restart branch of handleStart.
	 */
	private boolean processComplete(int req) throws InterruptedException {
		boolean next = true;

		switch (req) {
		case REQ_PREPARE:
			ErrorInvalidState();
			break;
		case REQ_START:
			handleStart();
			break;
		case REQ_STOP:
			handleStop();
			break;
		case REQ_FINALIZE:
			next = false;
			break;
		default:
			synchronized(m_sync) {
				if(m_request == REQ_NON) {
					m_sync.wait();
				}
			}
			break;
		}

		synchronized(m_sync) {
			next &= m_isRunning;
		}
		return next;
	}

	/**
	 * Rotation is stored in quarter turns: metadata of 270 gives 270/90 = 3. Without the key, or
	 * below API 17, it stays 0.
	 */
	private void updateMovieInfo() {
		setRotation(0);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			String rotation = m_metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			if (!TextUtils.isEmpty(rotation)) {
				setRotation(Integer.parseInt(rotation)/90);
			}
		}
	}

	/**
	 * Video must initialize or preparing fails. If audio fails, m_audio is just left null, so
	 * sources without audio still play. onPrepared is reported, and a pending prepareAndStart
	 * turned into start(), only when a native handle exists. start() is posted to the UI thread so
	 * it arrives as an ordinary request.
	 */
	private void handlePrepare() {
		synchronized(m_sync) {
			if (m_state != STATE_STOPPED && m_state != STATE_INIT) {
				ErrorInvalidState();
				return;
			}
			m_state = STATE_PREPARING;
		}

		m_video = new CodecState(this);
		if(!m_video.initialize(m_dataSource, false)) {
			m_video = null;
			ErrorInvalidState();
			return;
		}
		m_audio = new CodecState(this);
		if(!m_audio.initialize(m_dataSource, true)) {
			m_audio = null;
		}
		
		synchronized(m_sync) {
			m_state = STATE_PREPARED;
		}

		if (m_handle != 0) {
			nativeOnPrepared(m_handle);

			if (m_start_after_prepare) {
				m_start_after_prepare = false;
				m_context.runOnUiThread(new Runnable() {
					public void run() {
						start();
					}
				});
			}
		}
	}
	
	/**
	 * After this the getters see null decoders and return their defaults.
	 */
	private void stopThreads() {
		if(m_video != null) {
			m_video.terminate();
			m_video = null;
		}
		if(m_audio != null) {
			m_audio.terminate();
			m_audio = null;
		}
	}	
	
	// release() declares IOException from API 29 on
	private static void releaseRetriever(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
			NXLog.logException(e);
		}
	}

	/**
	 * Runs from the worker's finally block, so it executes however the loop ends.
	 */
	private void handleFinalize() {
		stopThreads();
		
		if(m_metadata != null) {
		 	 releaseRetriever(m_metadata);
		 	 m_metadata = null;
		}

		synchronized(m_sync) {
		 	 m_state = STATE_FINALIZED;
		}
	}
	
	/**
	 * Stopping an already stopped player does nothing; stopping from INIT or PREPARING is an
	 * error.
	 */
	private void handleStop() {
		synchronized(m_sync) {
			if (m_state != STATE_PREPARED && m_state != STATE_PLAYING && 
				m_state != STATE_COMPLETE && m_state != STATE_PAUSED) {
				if(m_state != STATE_STOPPED) {
					ErrorInvalidState();
				}
				return;
			}
		}
		stopThreads();
		synchronized (m_sync) {
			m_state = STATE_STOPPED;
		}
	}
	
    /**
     * One start request maps to three codec actions by prior state: PAUSED resumes, COMPLETE
     * restarts from the beginning, PREPARED starts fresh. The state becomes PLAYING under the lock
     * before the codecs are touched.
     */
    private void handleStart() throws InterruptedException {
		boolean resume = false;
		boolean restart = false;
		synchronized(m_sync) {
			if(m_state == STATE_PLAYING) {
				return;
			}
			
			if (m_state != STATE_PREPARED && m_state != STATE_PAUSED &&
					m_state != STATE_COMPLETE) {
				ErrorInvalidState();
				return;
			}
			if(m_state == STATE_PAUSED) {
				resume = true;
			} else if(m_state == STATE_COMPLETE) {
				restart = true;
			}
			m_state = STATE_PLAYING;
		}
		if(restart) {
			if(m_video != null) {
				m_video.restart();
			}
			if(m_audio != null) {
				m_audio.restart();
			}
		} else if(resume) {
			if(m_video != null) {
				m_video.resumeCodec();
			}
			if(m_audio != null) {
				m_audio.resumeCodec();
			}		
		} else {
			if(m_video != null) {
				m_video.start();
			}
			if(m_audio != null) {
				m_audio.start();
			}
		}
	}

	/**
	 * Pausing while paused does nothing; pausing in any state other than PLAYING is an error.
	 */
	private void handlePause() {
	 	synchronized(m_sync) {
			if (m_state == STATE_PAUSED) {
				return;
			}
			if (m_state != STATE_PLAYING) {
				ErrorInvalidState();
				return;
			}
		 	m_state = STATE_PAUSED;
		}
		if (m_video != null) {
			m_video.pauseCodec();
		}
		if (m_audio != null) {
			m_audio.pauseCodec();
		}
	}

    /**
     * triggerOnCompletion sets the flag, and it is consumed once here. Without looping the state
     * becomes COMPLETE. With looping both codecs restart and the state is left as it was.
     */
    private void handleLoop() throws InterruptedException {
		synchronized (m_sync) {
			if (!m_isComplete) {
				return;
			}
			m_isComplete = false;
		
			if (!m_isLooping) {
				m_state = STATE_COMPLETE;
				return;
			}
			if (m_video != null) {
				m_video.restart();
			}
		
			if (m_audio != null) {
				m_audio.restart();
			}
		}
	}

	// 1 ms
	@Override
	public int getCurrentPosition() {
		// The codec value is divided by 1000 to give milliseconds, so 2500000 becomes 2500. With
		// no video decoder the result is 0.
		int t = 0;
		synchronized (m_sync) {
			if (m_video != null) {
				t = (int)(m_video.getStartTime()/1000);
			}
		}
		return t;
	}


	@Override
	public int getDuration() {
		int duration = 0;
		synchronized (m_sync) {
			if (m_video != null) {
				duration = (int)(m_video.getDuration()/1000);
			}
		}
		return duration;
	}

	@Override
	public int getVideoWidth() {
		int w = 0;
		synchronized (m_sync) {
			if (m_video != null) {
				w = m_video.getVideoWidth();
			}
		}
		return w;
	}


	@Override
	public int getVideoHeight() {
		int h = 0;
		synchronized (m_sync) {
			if (m_video != null) {
				h = m_video.getVideoHeight();
			}
		}
		return h;
	}

	@Override
	public boolean isLooping() {
		return m_isLooping;
	}

	@Override
	public void setLooping(boolean looping) {
		m_isLooping = looping;
	}

	@Override
	public boolean isPlaying() {
		return m_state == STATE_PLAYING;
	}

	@Override
	public void pause() {
		synchronized (m_sync) {
			m_request = REQ_PAUSE;
			m_sync.notifyAll();
		}
	}

	@Override
	public void prepare() {
		synchronized (m_sync) {
			if (m_state == STATE_PLAYING) {
				return;
			}
			m_start_after_prepare = false;
			m_isComplete = false;
			m_request = REQ_PREPARE;
			m_sync.notifyAll();
		}
	}

	@Override
	public void reset() {
		synchronized (m_sync) {
			m_request = REQ_FINALIZE;
			m_sync.notifyAll();
		}
	}

	@Override
	public void seekTo(int pos) {
		synchronized (m_sync) {
			// Milliseconds to microseconds: 1500 becomes 1500000. The long literal keeps large
			// positions from overflowing int.
			long timeUs = pos * 1000L;
			if (m_video != null) {

				m_seekingCount.incrementAndGet();
				m_video.seekTo(timeUs);
			}
			if (m_audio != null) {
				m_audio.seekTo(timeUs);
			}
		}
	}

	@Override
	public void start() {
		synchronized (m_sync) {
			if (m_state == STATE_PLAYING) {
				return;
			}
			m_request = REQ_START;
			m_isComplete = false;
			m_sync.notifyAll();
		}
	}

	@Override
	public void stop() {
		synchronized (m_sync) {
			if(m_state != STATE_STOPPED) {
				m_request = REQ_STOP;
				m_sync.notifyAll();
			}
		}
	}

	@Override
	public void prepareAndStart() {
		synchronized (m_sync) {
			if (m_state == STATE_PLAYING) {
				return;
			}
			m_start_after_prepare = true;
			m_request = REQ_PREPARE;
			m_sync.notifyAll();
		}
	}

	/**
	 * Reports error 0,0 to native code, then throws. On the worker thread this ends the loop and
	 * finalizes the player.
	 */
	private void ErrorInvalidState() {
		if (m_handle != 0) {
			nativeOnError(m_handle, 0, 0);
		}
		throw new IllegalStateException("invalid state:" + m_state);
	}

	/**
	 * Returns null when there is no video decoder, such as before prepare or after stop.
	 */
	public byte[] lockVideoBuffer() {
		synchronized (m_sync) {
			if (m_video != null) {
				return m_video.lockVideoBuffer();
			}
		}
		return null;
	}

	public void unlockVideoBuffer() {
		synchronized (m_sync) {
			if (m_video != null) {
				m_video.unlockVideoBuffer();
			}
		}
	}

	public int getColorFormat() {
		synchronized (m_sync) {
			if (m_video != null) {
				return m_video.getColorFormat();
			}
		}
		return 0;
	}

	void triggerOnError() {
		if (m_handle != 0) {
			nativeOnError(m_handle, 0, 0);
		}
	}

	/**
	 * Balances the increment made in seekTo.
	 */
	void triggerOnSeekComplete() {
		if (m_handle != 0) {
			nativeOnSeekComplete(m_handle);
		}
		m_seekingCount.decrementAndGet();
	}

	void triggerOnVideoSizeChanged(final int width, final int height) {
		if (m_handle != 0) {
			nativeOnVideoSizeChanged(m_handle, width, height);
		}
	}

	/**
	 * Only raises a flag; the worker's handleLoop acts on it in its next pass.
	 */
	void triggerOnCompletion() {
		if (m_handle != 0) {
			nativeOnCompletion(m_handle);
		}
		m_isComplete = true;
	}

	@Override
	public void setVolume(float volume) {
		synchronized (m_sync) {
			if (m_audio != null) {
				m_audio.setVolume(volume, volume);
			}
		}
	}

	@Override
	public boolean isSeeking() {
		return m_seekingCount.get() > 0;
	}
}
