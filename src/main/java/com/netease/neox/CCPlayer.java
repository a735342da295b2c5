/*
 * Wraps an IjkMediaPlayer for a native engine and forwards the player's events to static native
 * callbacks, passing each one the handle stored by setHandle. The player is created lazily by
 * initPlayer when playLive or playVOD runs. stop, destroy, onDestroy and setVbr release it, so the
 * next play builds a fresh one from the stored settings. Player callbacks and the render-side
 * texture calls share m_handle, m_update_texture and m_is_video_ready under this object's monitor,
 * and a zero handle silences every native callback.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCPlayer implements IMediaPlayer.onGetVbrListListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnRequestUpdateTexture,
		IMediaPlayer.OnCompletionListener, IMediaPlayer.onReportStatics, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.onNotifyIsFreeStreamListener
{
	/**
	 * The context is used for the telephony lookup, the stats listener and the room-opening call,
	 * so it must stay valid while a player exists.
	 */
	public CCPlayer(Activity context) {
		m_context = context;
	}

	/**
	 * The handle is cleared before teardown so that callbacks fired during stop or release find
	 * zero and skip native code.
	 */
	void destroy() {
		setHandle(0);
		if (m_player != null) {
			m_player.stop();
			m_player.release();
			m_player = null;
		}
	}

	public int getTextureName() {
		if (m_player != null) {
			return m_player.getTextureName();
		}
		return 0;
	}

	/**
	 * Does nothing when a player already exists. Hardware decoding is enabled only when a
	 * preferred H.264 decoder name is returned and it is non-empty. Resetting the ready flag lets
	 * the new player report video-ready once.
	 */
	private void initPlayer() {
		if (m_player == null) {
			m_player = new IjkMediaPlayer();
			m_player.setDevMode(false);
			String h264_decoder = IjkMediaPlayer.getPreferH264Decoder();
			m_player.setMediaCodecEnabled(h264_decoder != null && !h264_decoder.isEmpty());
			m_player.setOnGetVbrListListener(this);
			m_player.setOnErrorListener(this);
			m_player.setOnReUpdateTextureListener(this);
			m_player.setOnCompletionListener(this);
			m_player.setOnReportStatics(m_context, this);
			m_player.setOnSeekCompleteListener(this);
			m_player.setNotifyIsFreeStreamListener(this);
			m_player.setLoopLocalFileNumber(m_loop_count);
			synchronized (this) {
				m_is_video_ready = false;
			}
		}
	}

	/**
	 * If the player is already playing, the call returns early; m_url is updated but the stream is
	 * not switched. login must have supplied a non-empty src, otherwise an error is reported and
	 * nothing starts.
	 */
	public void playLive(String url) {
		m_url = url;
		initPlayer();
		if (m_player.isPlaying()) {
			return;
		}
		if (m_src == null || m_src.isEmpty()) {
			synchronized (this)
			{
				if (m_handle != 0) nativeOnError(m_handle);
			}
			return;
		}
		// Missing credentials fall back to fixed strings, so StartPlay always receives a non-null
		// urs and device id.
		String urs = m_urs;
		if(urs == null || urs.isEmpty())
			urs = "guest@mail.example";
		String device_id = m_device_id;
		if(device_id == null || device_id.isEmpty()) {
			// Any exception from the device-id lookup, as well as a null result, leads to the
			// fixed fallback value.
			try {
				TelephonyManager tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
				device_id = tm.getDeviceId();
			} catch (Exception e) {
				device_id = null;
				Log.e("NeoXCCPlayer", "getDeviceId failed");
			}
			if (device_id == null) {
				device_id = "whatever";
			}
		}
		if (m_player.StartPlay(url, m_src, urs, m_game_uid, device_id, m_curVbr, m_extra_info, m_is_free_flow) != 0) {
			synchronized (this) {
				if (m_handle != 0) nativeOnError(m_handle);
			}
		}
	}

	/**
	 * The flag is read by the next live StartPlay, and notifyIsFreeStream may overwrite it while
	 * playing.
	 */
	public void enableFreeFlow(boolean enable)
	{
		m_is_free_flow = enable;
	}

	public boolean isFreeFlowEnabled()
	{
		return m_is_free_flow;
	}

	public void playVOD(String url) {
		m_url = url;
		initPlayer();
		if (m_player.isPlaying()) {
			return;
		}
		// The user-agent option is set before StartPlay so that it applies to the opening request.
		m_player.setAvFormatOption("user-agent", "ccplayersdk");
		if (m_player.StartPlay(url) != 0) {
			synchronized (this) {
				if (m_handle != 0) nativeOnError(m_handle);
			}
		}
	}

	/**
	 * Only src and urs are stored; the password argument is not kept.
	 */
	public void login(String src, String urs, String password) {
		m_src = src;
		m_urs = urs;
	}

	public void setUserInfo(int gameUid, String device_id) {
		m_game_uid = gameUid;
		m_device_id = device_id;
	}

	/**
	 * Null becomes empty so that StartPlay never receives a null extra info.
	 */
	public void setExtraInfo(String extra_info) {
		if (extra_info == null) {
			m_extra_info = "";
		} else {
			m_extra_info = extra_info;
		}
	}

	/**
	 * All listeners are detached before stop and release, so no late callback reaches this object.
	 * Unlike destroy, the handle is kept, so a later play still reports to native code.
	 */
	public void stop() {
		if (m_player != null) {
			m_player.setOnGetVbrListListener(null);
			m_player.setOnErrorListener(null);
			m_player.setOnReUpdateTextureListener(null);
			m_player.setOnCompletionListener(null);
			m_player.setOnReportStatics(null,null);
			m_player.setOnSeekCompleteListener(null);
			m_player.setNotifyIsFreeStreamListener(null);
			m_player.stop();
			m_player.release();
			m_player = null;
		}
	}

	public void setVolume(float volume){
		if(m_player != null){
			m_player.setVolume(volume,volume);
		}
	}

	/**
	 * Before the player reports its list, any non-empty vbr is accepted. After that, with list
	 * [high, low] and current high, setVbr(low) restarts playback while setVbr(ultra) or
	 * setVbr(high) changes nothing. Releasing the player makes playLive's initPlayer build a new,
	 * non-playing one that starts with m_curVbr.
	 */
	public void setVbr(String vbr) {
		if (vbr == null || vbr.isEmpty()) {
			return;
		}
		boolean releasePlayer = false;
		boolean needRePlay = false;
		if(m_vbrList == null){
			m_curVbr = vbr;
			if(m_player == null){
				releasePlayer = true;
			} else {
				needRePlay = true;
				releasePlayer = true;
			}
		} else {
			if(!m_curVbr.equals(vbr) && m_vbrList.contains(vbr)){
				m_curVbr = vbr;
				if (m_player == null) {
					needRePlay = false;
					releasePlayer = true;
				} else {
					needRePlay = true;
					releasePlayer = true;
				}
			}
		}
		if(releasePlayer){
			if (m_player != null) {
				m_player.stop();
				m_player.release();
				m_player = null;
			}
		}
		// A replay happens only when a player existed and a URL was played before; otherwise the
		// new vbr waits for the next playLive.
		if(needRePlay){
			if (m_url != null && !m_url.isEmpty()) {
				playLive(m_url);
			}
		}
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	/**
	 * This consumes one pending texture request and updates the content in a single locked step.
	 */
	public void updateExternal() {
		synchronized (this) {
			if (m_update_texture && m_player != null) {
				m_update_texture = false;
				m_player.updateTextureContent();
			}
		}
	}

	/**
	 * This is a split form of updateExternal: it clears the flag and answers true, and the caller
	 * then calls doUpdateExternal, which updates without checking the flag.
	 */
	public boolean needUpdateExternal() {
		synchronized (this) {
			if (m_update_texture && m_player != null) {
				m_update_texture = false;
				return true;
			}
			return false;
		}
	}

	public void doUpdateExternal() {
		synchronized (this) {
			if (m_player != null) {
				m_player.updateTextureContent();
				m_update_texture = false;
			}
		}
	}

	/**
	 * Every read of m_handle takes the same lock, so once this returns with zero, no native
	 * callback can start with the old handle.
	 */
	public void setHandle(long handle) {
		synchronized (this) {
			m_handle = handle;
		}
	}

	/**
	 * Each native callback takes the handle as its first argument, identifying the native
	 * listener.
	 */
	public static native void nativeOnGetVbrList(long handle, String cur_vbr, String[] vbr);

	public static native void nativeOnVideoReady(long handle, int width, int height);

	public static native void nativeOnError( long handle);

	public static native void nativeOnVideoComplete(long handle);

	public static native void nativeOnReportStat(long handle, String stat);

	public static native void nativeOnFreeFlow(long handle, boolean is_free_flow);

	public static native void nativeOnSeekComplete(long handle);

	public long getDuration() {
		if (m_player != null) {
			return m_player.getDuration();
		}
		return 0;
	}

	public long getCurrentPosition() {
		if (m_player != null) {
			return m_player.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * A state error from the player is reported as a native error instead of propagating; resume
	 * and seekTo do the same.
	 */
	public void pause() {
		if (m_player != null) {
			try {
				m_player.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				synchronized (this) {
					if (m_handle != 0) nativeOnError(m_handle);
				}
			}
		}
	}

	public void resume() {
		if (m_player != null) {
			try {
				m_player.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				synchronized (this) {
					if (m_handle != 0) nativeOnError(m_handle);
				}
			}
		}
	}

	public void seekTo(long msec) {
		if (m_player != null) {
			try {
				m_player.seekTo(msec);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				synchronized (this) {
					if (m_handle != 0) nativeOnError(m_handle);
				}
			}
		}
	}

	/**
	 * Returns -1 when there is no player or the call throws a state error.
	 */
	public int openMelteFenApp(int room_id, int cid) {
		if (m_player != null) {
			try {
				return m_player.OpenCCAppWithRoomId(m_context, room_id, cid);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				synchronized (this) {
					if (m_handle != 0) nativeOnError(m_handle);
				}
			}
		}
		return -1;
	}

	/**
	 * The value is stored so that a player created later by initPlayer gets it too.
	 */
	public void setLoopCount(int loop) {
		m_loop_count = loop;
		if (m_player != null) {
			m_player.setLoopLocalFileNumber(loop);
		}
	}

	public int getLoopCount() {
		return m_loop_count;
	}

	/**
	 * The rate is applied only to the current player; initPlayer does not pass m_play_rate to a
	 * new one.
	 */
	public void setPlayRate(float play_rate) {
		m_play_rate = play_rate;
		if (m_player != null) {
			m_player.setSpeed(play_rate);
		}
	}

	public float getPlayRate() {
		return m_play_rate;
	}

	/**
	 * Storing the list enables validation in setVbr. The current vbr is read back from the player
	 * rather than taken from cur_vbr.
	 */
	@Override
	public void setVbrList(final List<String> vbrList, final String cur_vbr) {
		m_vbrList = vbrList;
		if (m_player != null) {
			m_curVbr = m_player.getCurrentPlayVbr();
			synchronized (this) {
				if (m_handle != 0) {
					String vbrs[] = new String[vbrList.size()];
					nativeOnGetVbrList(m_handle, m_curVbr, vbrList.toArray(vbrs));
				}
			}
		}
	}

	@Override
	public boolean onError(IMediaPlayer player, int frameworkErr, int implErr) {
		Log.e("NeoXCCPlayer", "Error: " + frameworkErr + "," + implErr);
		synchronized (this)
		{
			if (m_handle != 0) nativeOnError(m_handle);
		}
		return true;
	}

	@Override
	public void onRequestUpdateTexture() {
		synchronized (this)
		{
			if (m_player != null) {
				m_width = m_player.getVideoWidth();
				m_height = m_player.getVideoHeight();
			}
			m_update_texture = true;
			if (!m_is_video_ready && m_player != null) {
				if (m_handle != 0) {
					m_is_video_ready = true;
					nativeOnVideoReady(m_handle, m_width, m_height);
				}
			}
		}
	}

	@Override
	public void onCompletion(IMediaPlayer player) {
		synchronized (this) {
			if (m_player != null ) {
				if (m_handle != 0) {
					m_is_video_ready = false;
					nativeOnVideoComplete(m_handle);
				}
			}
		}
	}

	@Override
	public void reportHttpStatics(String stat) {
		synchronized (this) {
			if (m_handle != 0)
				nativeOnReportStat(m_handle, stat);
		}
	}

	@Override
	public void onSeekComplete(IMediaPlayer player) {
		synchronized (this) {
			if (m_player != null ) {
				if (m_handle != 0) {
					nativeOnSeekComplete(m_handle);
				}
			}
		}
	}

	@Override
	public void notifyIsFreeStream(int isFreeStream) {
		synchronized(this)
		{
			if (m_player != null) {
				if (m_handle != 0) {
					boolean oldIsFreeFlow = m_is_free_flow;
					m_is_free_flow = (isFreeStream != 0);
					if(oldIsFreeFlow) {
						nativeOnFreeFlow(m_handle, isFreeStream != 0);
					}
				}
			}
		}
	}

	public void onResume() {
		if (m_player != null) {
			m_player.resumeVideoDisplay();
			// setMuted takes 0 to unmute here and 1 to mute in onPause, pairing the display pause
			// with audio.
			m_player.setMuted(0);
		}
	}

	public void onPause(){
		if (m_player != null) {
			m_player.pauseVideoDisplay();
			m_player.setMuted(1);
		}
	}

	public void onDestroy() {
		setHandle(0);
		if (m_player != null) {
			m_player.stop();
			m_player.release();
			m_player = null;
		}
	}

	private Activity m_context = null;
	private IjkMediaPlayer m_player = null;
	private String m_src = null;
	private String m_urs = null;
	private int m_game_uid = 0;
	private String m_device_id = null;
	private String m_extra_info = "";
	private int m_width = 0;
	private int m_height = 0;
	/**
	 * Stays empty until a vbr is chosen or reported, and is passed to live StartPlay.
	 */
	private String m_curVbr = "";
	private List<String> m_vbrList = null;
	private String m_url = null;
	private boolean m_update_texture = false;
	/**
	 * Zero means no native listener, and every callback checks this under the lock.
	 */
	private long m_handle = 0;
	/**
	 * Guards nativeOnVideoReady so it is sent once per player or per completed play.
	 */
	private boolean m_is_video_ready = false;
	private boolean m_is_free_flow = false;
	private int m_loop_count = 1;
	private float m_play_rate = 1f;
}
