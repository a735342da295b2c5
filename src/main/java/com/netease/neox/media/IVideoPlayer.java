/*
 * Contract shared by video players: opening a URL, preparing, playback control, looping, volume,
 * size and position queries, the lifecycle hooks onStop and onResume, and a long handle.
 */
package com.netease.neox.media;

public interface IVideoPlayer 
{
	/**
	 * Rotation codes count quarter turns from 0 to 3; they are not degrees.
	 */
	public static final int ROTATION_0 = 0;
	public static final int ROTATION_90 = 1;
	public static final int ROTATION_180 = 2;
	public static final int ROTATION_270 = 3;

	int getCurrentPosition();
	int getDuration();
	void seekTo(int pos);
	void setLooping(boolean looping);
	boolean isLooping();
	boolean isPlaying();
	boolean isSeeking();
	void pause();
	void prepare();
	void prepareAndStart();
	void reset();
	void start();
	void stop();
	void destroy();
	void setVolume(float volume);
	void setHandle(long handle);
	boolean open(String url);
	int getVideoHeight();
	int getVideoWidth();
	void onStop();
	void onResume();
	void setRotation(int rotation);
	int getRotation();

}
