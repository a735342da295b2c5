/*
 * Turns a config string into per-stage delay tuning values for ten stages: audio capture, encode,
 * decode and play, video capture, encode, decode and play, and network loss and jitter.
 * parseAVDelayCloudConfig loads the string through the base class and copies each stage's raw text
 * into fields with extractValue. While the config is enabled, it parses each text as
 * "maxThreshold-saltValue" into the caller's AVDelayParameters. A malformed stage turns the whole
 * config off. calculateParameters then applies one stage's values to an input number.
 */
package org.webrtc.privilin;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.countly.CountlyUtil;

import org.webrtc.utils.FiledStringParser;

public class HmAVDelayCloudConfig extends HMRTConfig {
    private static final Boolean DEFAULT_ENABLE = false;
    private static final String HMRTC_KEY = "hm_rtc_av_delay_sdk";
    /**
     * Parsed instead of the caller's string when that string is null; it sets the enable field to
     * 0.
     */
    private static final String DEFAULT_CFG = "enable:0";
    private static final String TAG = "HmAVDelayCloudConfig";

    public static String getHMRTCName() {
        return HMRTC_KEY;
    }

    private static final String AUDIO_CAPTURE = "a_cap";
    private static final String AUDIO_ENCODE = "a_enc";
    private static final String AUDIO_DECODE = "a_dec";
    private static final String AUDIO_PLAY = "a_play";
    private static final String VIDEO_CAPTURE = "v_cap";
    private static final String VIDEO_ENCODE = "v_enc";
    private static final String VIDEO_DECODE = "v_dec";
    private static final String VIDEO_PLAY = "v_play";
    private static final String NET_LOSS = "n_loss";
    private static final String NET_JITTER = "n_jitter";
    private static final String DEBUG_LOG = "debug_log";

    private String mAudioCapture;
    private String mAudioEncode;
    private String mAudioDecode;
    private String mAudioPlay;
    private String mVideoCapture;
    private String mVideoEncode;
    private String mVideoDecode;
    private String mVideoPlay;
    private String mNetLoss;
    private String mNetJitter;
    private String mDebugLog;
    /**
     * Set on the first failure reported from GetParameters and never cleared, so an instance sends
     * at most one such event from there.
     */
    private boolean hasCountLyRecorded = false;

    /**
     * A value of -1 in either field means unset, and calculateParameters then returns its input
     * unchanged.
     */
    public static class AVDelayTuneValue {
        public int maxThreshold = -1;
        public int saltValue = -1;

        public void reset() {
            maxThreshold = -1;
            saltValue = -1;
        }
    }

    public static class AVDelayParameters {
        public boolean enable;
        public boolean isDebugLog;

        public AVDelayTuneValue mAudioCaptureParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioEncodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioDecodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioPlayParameters = new AVDelayTuneValue();

        public AVDelayTuneValue mVideoCaptureParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoEncodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoDecodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoPlayParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mNetLossParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mNetJitterParameters = new AVDelayTuneValue();

        /**
         * parseAVDelayCloudConfig never clears tune values or isDebugLog, so a reused instance
         * keeps values from earlier parses unless this runs first.
         */
        public void reset() {
            mAudioCaptureParameters.reset();
            mAudioEncodeParameters.reset();
            mAudioDecodeParameters.reset();
            mAudioPlayParameters.reset();
            mVideoCaptureParameters.reset();
            mVideoEncodeParameters.reset();
            mVideoDecodeParameters.reset();
            mVideoPlayParameters.reset();
            mNetLossParameters.reset();
            mNetJitterParameters.reset();

            enable = false;
            isDebugLog = false;
        }
    }

    public HmAVDelayCloudConfig() {
        super(DEFAULT_ENABLE);
    }

    public void parseAVDelayCloudConfig(String fieldString, AVDelayParameters avDelayParameters) {
        if(avDelayParameters == null) {
            Log.w(TAG, "AVDelayParameters is null");
            return;
        }

        try {
            // Replaces mParser, so extractValue must run after this to read the fields of the new
            // string.
            loadData(fieldString, HMRTC_KEY, DEFAULT_CFG, DEFAULT_ENABLE);
            extractValue(mParser);

            // Each GetParameters call returns at once when the config is off. Once a bad stage
            // switches it off, the later stages keep their previous values and the earlier stages
            // keep the values just parsed.
            if (isEnable()) {
                GetParameters(AUDIO_CAPTURE, mAudioCapture, avDelayParameters.mAudioCaptureParameters);
                GetParameters(AUDIO_ENCODE, mAudioEncode, avDelayParameters.mAudioEncodeParameters);
                GetParameters(AUDIO_DECODE, mAudioDecode, avDelayParameters.mAudioDecodeParameters);
                GetParameters(AUDIO_PLAY, mAudioPlay, avDelayParameters.mAudioPlayParameters);

                GetParameters(VIDEO_CAPTURE, mVideoCapture, avDelayParameters.mVideoCaptureParameters);
                GetParameters(VIDEO_ENCODE, mVideoEncode, avDelayParameters.mVideoEncodeParameters);
                GetParameters(VIDEO_DECODE, mVideoDecode, avDelayParameters.mVideoDecodeParameters);
                GetParameters(VIDEO_PLAY, mVideoPlay, avDelayParameters.mVideoPlayParameters);

                GetParameters(NET_LOSS, mNetLoss, avDelayParameters.mNetLossParameters);
                GetParameters(NET_JITTER, mNetJitter, avDelayParameters.mNetJitterParameters);
            }

            // Read after all stages, so a single bad stage leaves enable false here.
            avDelayParameters.enable = isEnable();
            // Only the value 1 turns debug logging on. A debug_log that is not a number makes
            // parseInt throw into the catch below.
            if (mDebugLog != null && !mDebugLog.isEmpty() && Integer.parseInt(mDebugLog) == 1) {
                avDelayParameters.isDebugLog = true;
            }

            Log.d(TAG, HMRTC_KEY + " is:" + avDelayParameters.enable);
        } catch (Exception e) {
            setEnable(false);
            Log.w(TAG, "because of crashed:" + e.toString());
            CountlyUtil.recordEvent("13339", HMRTC_KEY + ": parse Exception:" + e.toString());
        }
    }

    /**
     * A missing stage field becomes the empty string, which GetParameters skips with a warning. A
     * missing debug_log becomes 0.
     */
    private void extractValue(FiledStringParser parser) {
        mAudioCapture = mParser.getStringValue(AUDIO_CAPTURE, "");
        mAudioEncode = mParser.getStringValue(AUDIO_ENCODE, "");
        mAudioDecode = mParser.getStringValue(AUDIO_DECODE, "");
        mAudioPlay = mParser.getStringValue(AUDIO_PLAY, "");
        mVideoCapture = mParser.getStringValue(VIDEO_CAPTURE, "");
        mVideoEncode = mParser.getStringValue(VIDEO_ENCODE, "");
        mVideoDecode = mParser.getStringValue(VIDEO_DECODE, "");
        mVideoPlay = mParser.getStringValue(VIDEO_PLAY, "");
        mNetLoss = mParser.getStringValue(NET_LOSS, "");
        mNetJitter = mParser.getStringValue(NET_JITTER, "");
        mDebugLog = mParser.getStringValue(DEBUG_LOG, "0");
    }

    /**
     * Splits value at the first '-' after its first character. For example, "100-50" gives
     * maxThreshold 100 and saltValue 50, while "-5-20" gives maxThreshold -5, which is rejected.
     */
    public void GetParameters(String name, String value, AVDelayTuneValue avDelayTuneValue) {
        if (!isEnable()) {
            return;
        }

        if (value == null || value.isEmpty() || avDelayTuneValue == null) {
            Log.w(TAG, name + ": input is null or empty");
            return;
        }

        //check format:maxThreshold-saltValue
        final String Separator = "-";

        // Starting the search at index 1 keeps a leading minus sign with maxThreshold instead of
        // treating it as the separator.
        final int pos = value.indexOf(Separator, 1);
        Log.d(TAG, "pos:" + pos);
        // A value with no separator, such as "100", switches the whole config off.
        if (pos < 0) {
            Log.w(TAG, "can not find Separator between maxThreshold and saltValue");
            setEnable(false);
            if (!hasCountLyRecorded) {
                CountlyUtil.recordEvent("13339", HMRTC_KEY + ": can not find Separator between maxThreshold and saltValue:" + "name:" + name + ",value:" + value);
                hasCountLyRecorded = true;
            }
            return;
        }

        // If either side is not an integer, or is empty as in "100-", Integer.parseInt below
        // throws. The exception leaves this method and is caught by parseAVDelayCloudConfig.
        String maxThresholdString = value.substring(0, pos);
        String saltValueString = value.substring(pos + 1);

        //check maxThreshold value is non-negative integer
        int maxThreshold = Integer.parseInt(maxThresholdString);
        if (maxThreshold < 0) {
            Log.w(TAG, "maxThreshold(" + maxThreshold + ") of " + name + " is not a non-negative integer");
            setEnable(false);
            if (!hasCountLyRecorded) {
                CountlyUtil.recordEvent("13339", HMRTC_KEY + ":" + "maxThreshold(" + maxThreshold + ") of " + name + " is not a non-negative integer");
                hasCountLyRecorded = true;
            }
            return;
        }

        //check saltValue value is non-negative integer
        avDelayTuneValue.maxThreshold = maxThreshold;
        // maxThreshold is already stored at this point, so a failure on the salt side leaves it
        // set.
        int saltValue = Integer.parseInt(saltValueString);
        if (saltValue < 0) {
            Log.w(TAG, "saltValue(" + saltValue + ") of "
                    + name + " is not a non-negative integer");
            setEnable(false);
            if (!hasCountLyRecorded) {
                CountlyUtil.recordEvent("13339", HMRTC_KEY + ":" + "saltValue(" + saltValue + ") of " + name + " is not a non-negative integer");
                hasCountLyRecorded = true;
            }
        }
        avDelayTuneValue.saltValue = saltValue;
    }

    /**
     * Returns inputs up to maxThreshold unchanged and scales only the excess by saltValue percent.
     * With maxThreshold 100 and saltValue 50, input 300 gives 100 + 200 * 0.5 = 200, and input 80
     * stays 80. If either value is negative, as after reset, the input is returned as it is.
     */
    public static int calculateParameters(int input, AVDelayTuneValue avDelayTuneValue) {
        final int maxThreshold = avDelayTuneValue.maxThreshold;
        final int saltValue = avDelayTuneValue.saltValue;

        if (maxThreshold < 0 || saltValue < 0) {
            return input;
        }

        // The cast truncates the scaled excess, so input 101 with maxThreshold 100 and saltValue
        // 50 gives 100. A saltValue above 100 makes the output grow faster than the input; with
        // saltValue 150, input 300 gives 400.
        return input <= maxThreshold ? input : maxThreshold + (int) ((input - maxThreshold) * (saltValue / 100.0f));
    }

    @Override
    public String ToString() {
        String logString = super.ToString();

        if (!TextUtils.isEmpty(mAudioCapture)) {
            logString += "," + AUDIO_CAPTURE + ":" + mAudioCapture;
        }

        if (!TextUtils.isEmpty(mAudioEncode)) {
            logString += "," + AUDIO_ENCODE + ":" + mAudioEncode;
        }

        if (!TextUtils.isEmpty(mAudioDecode)) {
            logString += "," + AUDIO_DECODE + ":" + mAudioDecode;
        }

        if (!TextUtils.isEmpty(mAudioPlay)) {
            logString += "," + AUDIO_PLAY + ":" + mAudioPlay;
        }

        if (!TextUtils.isEmpty(mVideoCapture)) {
            logString += "," + VIDEO_CAPTURE + ":" + mVideoCapture;
        }

        if (!TextUtils.isEmpty(mVideoEncode)) {
            logString += "," + VIDEO_ENCODE + ":" + mVideoEncode;
        }

        if (!TextUtils.isEmpty(mVideoDecode)) {
            logString += "," + VIDEO_DECODE + ":" + mVideoDecode;
        }

        if (!TextUtils.isEmpty(mVideoPlay)) {
            logString += "," + VIDEO_PLAY + ":" + mVideoPlay;
        }

        if (!TextUtils.isEmpty(mNetLoss)) {
            logString += "," + NET_LOSS + ":" + mNetLoss;
        }

        if (!TextUtils.isEmpty(mNetJitter)) {
            logString += "," + NET_JITTER + ":" + mNetJitter;
        }

        return logString;
    }
}
