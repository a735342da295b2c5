/*
 * Java side of the native streaming engine, with the calls LiveStreamTask uses to initialize,
 * start, feed and stop a stream and to switch audio features. postMsg is a no-op hook here;
 * LiveStreamTask overrides it to move these messages onto its Handler.
 */
package com.netease.cc.newlive.stream;

public class NativeStream {
	public long nativeStream = 0;
	
    public native String init(String params);

    public native void updateStreamStat(int count, int fps, int avg_encode_time);

    /**
     * LiveStreamTask treats a negative result as an error code and any other value as the
     * encoder's start time.
     */
    public native long startStream();

    public native void addUserData(byte[] data, int offset, long timeStamp);

    public native void addUserFrame(byte[] data, int offset, long timeStamp);

    public native void addVideoFrame(byte[] data, int offset, long timeStamp, long videoTimeStamp);

    public native void stopStream();

    public native void destroyNative();

    public native void nativeMuteAudio(boolean mute);

    public native void setNsMode(boolean enable, int mode);

    public native void setGcMode(boolean enable, int mode);
    
    /**
     * LiveStreamTask reads only the first two elements, the primary and secondary stream info.
     */
    public native int[] getStreamInfo();
    
    public native void initContext();
    
    public native void enableBackgroundMusic(boolean enable);
    
	public native void setAudioConnectMicMode(boolean enable);
	
	/**
	 * 设置是否需要回声消除
	 */
	public native void setEchoCancelEnable(boolean enable);

	// Overridden by subclasses that handle stream messages
	public void postMsg(int msgCode, int width, int height, String jsons){
	}

}
