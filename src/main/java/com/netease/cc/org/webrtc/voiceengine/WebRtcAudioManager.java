/*
 * Reads the device's audio capabilities and hands them to native code identified by the handle
 * nativeAudioManager. The constructor calls storeAudioParameters with a 44100 Hz record rate,
 * which gathers the output sample rate, hardware effect support and minimum buffer sizes and
 * passes them all in one nativeCacheAudioParameters call; setRecordSampleRate and
 * refreshPlaybackSampleRate repeat that call later. The class also sets the system audio mode,
 * forwards engine log lines to native code, and answers server config JSON about whether the
 * current device model is listed.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import com.netease.cc.org.webrtc.Logging;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

// WebRtcAudioManager handles tasks that uses android.media.AudioManager.
// At construction, storeAudioParameters() is called and it retrieves
// fundamental audio parameters like native sample rate and number of channels.
// The result is then provided to the caller by nativeCacheAudioParameters().
public class WebRtcAudioManager {
    private static final boolean DEBUG = false;

    private static final int DEFAULT_FRAME_PER_BUFFER = 256;
    private static final String TAG = "JavaWebRtcAudioManager";
	private static final int BITS_PER_SAMPLE = 16;
    private static final int CHANNELS = 1;

    /**
     * Opaque native handle passed back on every native call and otherwise unused here.
     */
    private final long nativeAudioManager;
    private final AudioManager audioManager;
    /**
     * Held weakly so this object doesn't keep the Context alive; once it is collected, low-latency
     * output reads as unsupported.
     */
    private WeakReference<Context> mContext;
    /**
     * Only toggled by init and dispose, both of which can be called repeatedly.
     */
    private boolean initialized = false;

    private int channels;
    private int recordSampleRate;
    private int playSampleRate;
    
    /**
     * Set to 44100 in the constructor; the play rate falls back to it when the output-rate
     * property is missing.
     */
    private final int DEFAULT_PLAY_SAMPLERATE;
    private final int DEFAULT_RECORD_SAMPLERATE;
    
	// Native cache of audio parameters.
	private native void nativeCacheAudioParameters(int recordSampleRate, int playSampleRate,
            int channels, boolean hardwareAEC, boolean hardwareAGC, boolean hardwareNS,
            boolean lowLatencyOutput, int outputBufferSize, int inputBufferSize,
            long nativeAudioManager);
	
	private native void nativeEngineLogging(String logInfo, long nativeAudioManager);
	
	WebRtcAudioManager(Context context, long nativeAudioManager) {
	    DEFAULT_PLAY_SAMPLERATE = 44100;
	    DEFAULT_RECORD_SAMPLERATE = 44100;
		Logging.d(TAG, "ctor" + WebRtcAudioUtils.getThreadInfo());
		mContext = new WeakReference<>(context);
		this.nativeAudioManager = nativeAudioManager;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Must come after audioManager is assigned, since the output sample rate is read from it.
		storeAudioParameters(DEFAULT_RECORD_SAMPLERATE);
	}

	/**
	 * Always returns true; repeated calls just keep the flag set.
	 */
	private boolean init() {
		Logging.d(TAG, "init" + WebRtcAudioUtils.getThreadInfo());
		if (initialized) {
			return true;
		}

		initialized = true;
		return true;
	}

	private void dispose() {
		Logging.d(TAG, "dispose" + WebRtcAudioUtils.getThreadInfo());
		if (!initialized)
			return;
		initialized = false;
	}

	public void setMode(int newMode) {
		// Passes the mode straight to AudioManager.setMode, which changes the system-wide audio
		// mode.
		audioManager.setMode(newMode);
		Logging.d(TAG, "audiomanager set mode " + newMode);
	}

    public void setRecordSampleRate(int newSampleRate) {
        Logging.d(TAG, "updateRecordSampleRate current " + recordSampleRate + " target " + newSampleRate);
        // Only a changed rate triggers a new native call; the playback rate is re-read at the same
        // time.
        if (recordSampleRate != newSampleRate) {
            storeAudioParameters(newSampleRate);
        }
    }

    public void refreshPlaybackSampleRate() {
        // Re-queries the output sample rate and buffer sizes while keeping the current record
        // rate.
        storeAudioParameters(this.recordSampleRate);
    }

    // OpenSL ES output is kept disabled.
    private static boolean isOpenSLESSupported() {
        // Because this is false, isLowLatencyOutputSupported is false too and the output buffer
        // size comes from getMinOutputFrameSize.
        return false;
	}

	// Returns true if the device is blacklisted for OpenSL ES usage.
	private boolean isDeviceBlacklistedForOpenSLESUsage() {
        boolean blacklisted = WebRtcAudioUtils.deviceIsBlacklistedForOpenSLESUsage();
        if (blacklisted) {
            Logging.e(TAG, Build.MODEL + " is blacklisted for OpenSL ES usage!");
        }
        return blacklisted;
	}

	// Collects the audio parameters and passes them to the native layer.
	private void storeAudioParameters(int sampleRate) {
	    // channels is always 1 here, which getMinInputFrameSize asserts.
	    channels = CHANNELS;
		recordSampleRate = sampleRate;
		playSampleRate = getNativeOutputSampleRate();
		
		boolean hardwareAEC = isAcousticEchoCancelerSupported();
		boolean hardwareAGC = isAutomaticGainControlSupported();
		boolean hardwareNS = isNoiseSuppressorSupported();
		boolean lowLatencyOutput = isLowLatencyOutputSupported();
		// getLowLatencyOutputFramesPerBuffer asserts low-latency support, so it is only reached on
		// that branch.
		int outputBufferSize = lowLatencyOutput ? getLowLatencyOutputFramesPerBuffer() : getMinOutputFrameSize(playSampleRate, channels);
		int inputBufferSize = getMinInputFrameSize(recordSampleRate, channels);
		
		// Buffer sizes are passed in frames, not bytes.
		nativeCacheAudioParameters(
				recordSampleRate, playSampleRate, channels, hardwareAEC, hardwareAGC, hardwareNS,
				lowLatencyOutput, outputBufferSize, inputBufferSize, nativeAudioManager);
	}

	private boolean isLowLatencyOutputSupported() {
		android.content.Context context = mContext.get();
		if (context == null)
			return false;
		return isOpenSLESSupported()
				&& context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_AUDIO_LOW_LATENCY);
	}

	private int getNativeOutputSampleRate() {
        // Emulators are forced to 8 kHz.
        if (WebRtcAudioUtils.runningOnEmulator()) {
            Logging.d(TAG, "Running emulator, overriding sample rate to 8 kHz.");
            // Only the playback rate is forced; the record rate stays as passed in.
            return 8000;
        }
        int sampleRate = DEFAULT_PLAY_SAMPLERATE;
        if (WebRtcAudioUtils.runningOnJellyBeanMR1OrHigher()) {
            sampleRate = getSampleRateOnJellyBeanMR10OrHigher();
        }
        Logging.d(TAG, "playSample rate is set to " + sampleRate + ", old " + playSampleRate);
        return sampleRate;
	}

	// Returns the native output sample rate for this device's output stream.
	private int getSampleRateOnJellyBeanMR10OrHigher() {
		String sampleRateString = audioManager
				.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		return (sampleRateString == null) ? DEFAULT_PLAY_SAMPLERATE
				: Integer.parseInt(sampleRateString);
	}

	// Returns the native output buffer size for low-latency output streams.
	private int getLowLatencyOutputFramesPerBuffer() {
		assertTrue(isLowLatencyOutputSupported());
        if (!WebRtcAudioUtils.runningOnJellyBeanMR1OrHigher()) {
            return DEFAULT_FRAME_PER_BUFFER;
        }
        String framesPerBuffer = audioManager
                .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		// Falls back to 256 frames when the property is absent or the device runs below API 17.
		return (framesPerBuffer == null) ? DEFAULT_FRAME_PER_BUFFER : Integer
				.parseInt(framesPerBuffer);
	}

	private static boolean isAcousticEchoCancelerSupported() {
        return WebRtcAudioEffects.canUseAcousticEchoCanceler();
    }

	private static boolean isAutomaticGainControlSupported() {
        return WebRtcAudioEffects.canUseAutomaticGainControl();
    }

	private static boolean isNoiseSuppressorSupported() {
        return WebRtcAudioEffects.canUseNoiseSuppressor();
    }

	private static int getMinOutputFrameSize(int sampleRateInHz, int numChannels) {
		// Each 16-bit sample is 2 bytes, so a mono frame is 2 bytes: a 3528-byte minimum buffer
		// gives 1764 frames.
		final int bytesPerFrame = numChannels * (BITS_PER_SAMPLE / 8);
		final int channelConfig;
		if (numChannels == 1) {
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		} else if (numChannels == 2) {
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			// Channel counts other than 1 or 2 return -1 without asking AudioTrack.
			return -1;
		}
		return AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT) / bytesPerFrame;
	}

	private static int getMinInputFrameSize(int sampleRateInHz, int numChannels) {
		final int bytesPerFrame = numChannels * (BITS_PER_SAMPLE / 8);
		assertTrue(numChannels == 1);
		return AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT) / bytesPerFrame;
	}

	// Helper method which throws an exception  when an assertion has failed.
	private static void assertTrue(boolean condition) {
		if (!condition) {
			throw new AssertionError("Expected condition to be true");
		}
	}

    public void enableLogging(boolean enabled) {
        Logging.setLoggingEnabled(enabled);
    }
	
    public void enableEngineLogging(boolean enabled) {
		if(enabled) {
			// Each engine log line is sent to native code with this instance's handle; passing
			// false removes the listener.
			Logging.installEngineLogListener(new  Logging.LogListener() {				
				@Override
				public void Log(String logInfo) {
					nativeEngineLogging(logInfo, nativeAudioManager);
				}
			});
		} else {
			Logging.installEngineLogListener(null);
		}
	}

    /**
     * Returns 1 only for a set-server-config command whose turnoff_effect_devices array holds an
     * exact match for Build.MODEL; any other command, a missing array or a parse failure gives 0.
     */
    public int commonCoreJson(String json) {
        Logging.e(TAG, "commonCoreJson " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String cmd = jsonObject.optString("cmd");
            if("set-server-config".equals(cmd)) {
                JSONArray jsons = jsonObject.optJSONArray("turnoff_effect_devices");
                if(jsons != null) {
                    for(int i = 0; i < jsons.length(); i++){
                        String device = jsons.optString(i);
                        if(device.equals(Build.MODEL)) {
                            return 1;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // The error is logged and control falls through to return 0.
            Logging.e(TAG, "handle common json error " + e);
        }
        return 0;
    }
}
