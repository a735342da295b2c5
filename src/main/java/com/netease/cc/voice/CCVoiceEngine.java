/*
 * Java entry point to a native audio engine. The static block loads four native libraries, each in
 * its own try block, so one missing library does not stop the rest from loading. Each public
 * wrapper calls its matching native method. If the native code is not linked, the wrapper returns
 * a fallback instead of throwing: -2 for start and close, -1 for setting the audio format, and a
 * new JNIRetObject for the JSON calls.
 */
package com.netease.cc.voice;

import android.content.Context;

import java.io.File;

public class CCVoiceEngine {
	static {

	    // The libraries load in this order, and a failure is only printed to stderr, so the class
	    // still initialises without native support.
	    try {
	        System.loadLibrary("AudioCore");
	    } catch (UnsatisfiedLinkError e){
	        System.err.println("native code library failed to load AudioCore\n" + e);
	    }

	    try {
	        System.loadLibrary("AudioCCReName");
	    } catch (UnsatisfiedLinkError e){
	        System.err.println("native code library failed to load AudioCC\n" + e);
	    }

	    try {
	        System.loadLibrary("AudioEngine");
	    } catch (UnsatisfiedLinkError e) {
	        System.err.println("native code library failed to load AudioEngine\n" + e);
	    }

	    try {
	        System.loadLibrary("AudioEngineJni");
	    } catch (UnsatisfiedLinkError e) {
	        System.err.println("native code library failed to load AudioEngineJni\n" + e);
	    }
	  }
	
	public static final int StartCCMini(Context context, boolean 	bAgcOn){
		try {
			// The directory stays empty when the app-specific external "ccmini" directory is
			// unavailable (a null result) or throws, and the native start is then called with "".
			String dir = "";
			try{
				File file = context.getExternalFilesDir("ccmini");
				if (file != null) {
					dir = file.getAbsolutePath();
				}
			}catch(Throwable e){
			}
			// Only UnsatisfiedLinkError is caught, so any other exception from the native call
			// reaches the caller.
			return StartCCMiniJNI(context, bAgcOn, dir);
	     } catch (UnsatisfiedLinkError e) {
	        System.err.println("StartCCMini\n" + e);
	        return -2;
	     }
	}
	
	public static final int CloseCCMini(){
		try {
			return CloseCCMiniJNI();
	     } catch (UnsatisfiedLinkError e) {
	        System.err.println("CloseCCMini\n" + e);
	        return -2;
	     }
	}
	
	public static final JNIRetObject ControlMini(String jsonData, int jsonLen){
		try {
			return ControlMiniJNI(jsonData, jsonLen);
	     } catch (UnsatisfiedLinkError e) {
	        System.err.println("ControlMini\n" + e);
	        // With no native method available, callers receive a JNIRetObject built by its
	        // no-argument constructor rather than null.
	        return new JNIRetObject();
	     }
	}
	
	public static final JNIRetObject GetJsonData(){
		try {
			return GetJsonDataJNI();
	     } catch (UnsatisfiedLinkError e) {
	        System.err.println("GetJsonData\n" + e);
	        return new JNIRetObject();
	     }
	}
	
	public static final int SetAudioFormat(int format){
		try {
			return SetAudioFormatJNI(format);
	     } catch (UnsatisfiedLinkError e) {
	        System.err.println("SetAudioFormat\n" + e);
	        return -1;
	     }
	}
	
    /**
     * These native methods are public, so calling them directly skips the UnsatisfiedLinkError
     * fallbacks above.
     */
    public static final native int StartCCMiniJNI(Context context, boolean 	bAgcOn, String dir);
    public static final native int CloseCCMiniJNI();
    
    public static final native JNIRetObject ControlMiniJNI(String jsonData, int jsonLen);
    
    public static final native JNIRetObject GetJsonDataJNI();
    
    public static final native int SetAudioFormatJNI(int format);
    
}
