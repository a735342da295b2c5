/*
 * Holds the settings for one live push session: capture input size and density, output video size,
 * frame rate and bitrate, orientation, audio mute, push address and fallback addresses, render
 * rectangle and screen-capture projection. Callers fill a Builder through chained calls and then
 * call build(). The constructor copies the builder's values and then derives fps, bitrate and
 * output size from the quality level, so custom size and rate values only take effect at quality
 * 1. After construction the object stays mutable through its setters, and copy() overwrites it
 * from another instance.
 */
package com.netease.cc.newlive;

import android.media.projection.MediaProjection;

import com.netease.cc.newlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveConfig {

    private int fps = 0;
    private int vbr = 0;
    private int inputWidth = 0;
    private int inputHeight = 0;
    private int screenDpi = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int orientation = 0;
    /**
     * The default of 3 is always replaced in the constructor by the builder's quality, whose own
     * default is 4.
     */
    private int videoQuality = 3;
    private boolean muteAudio;
    private String pushUrl = "";
    /**
     * Holds this config's own copy of the builder's list, or null when none was given.
     * getCandidatePushUrls returns this same list, so changes made through it reach this config.
     */
    private List<String> candidatePushUrls = null;
    /**
     * Always replaced in the constructor by a new type 1 rectangle that then takes the builder's
     * values; later copies write into that one instance.
     */
    private RenderRect mainStreamRenderRect = null;
    private MediaProjection mediaProjection;
    private boolean matchVideoSizeWithScreen = true;
    private boolean autoReconnect = false;

    private long conMicTag = 0;
    private int     conmic     = 0;//是否是连麦推流
    private String conMicSessionId;

    /**
     * Orientation and quality must be assigned before applyQualityPreset runs, because the preset
     * reads both; run earlier, every preset would take the orientation 0 sizes and the default
     * branch.
     */
    private LiveConfig(Builder b) {
        orientation = b.orientation;
        pushUrl = b.pushUrl;
        mediaProjection = b.mediaProjection;
        videoQuality = b.liveQuality;
        matchVideoSizeWithScreen = b.matchVideoRatioWithScreen;
        autoReconnect = b.autoReconnect;
        muteAudio = b.muteAudio;
        // The list is copied, so later edits to the caller's list or to the builder do not reach
        // this config.
        candidatePushUrls = Builder.copyMultiPushUrls(b.multiPushUrls);
        inputWidth = b.inputWidth;
        inputHeight = b.inputHeight;
        screenDpi = b.screenDpi;
        //质量预置
        applyQualityPreset(b);
        // The field is always null at this point, so a fresh rectangle is made and the builder's
        // rectangle is copied into it rather than shared.
        if (mainStreamRenderRect == null) {
            mainStreamRenderRect = new RenderRect.Builder().withType(1).build();
        }
        mainStreamRenderRect.copy(b.mainStreamRenderRect);

    }

    // quality 1 takes the builder's custom values, the others are presets
    private void applyQualityPreset(Builder b) {
        // Only quality 1 reads the builder's fps, vbr and size; any other level ignores them. In
        // every preset, orientation 1 puts the larger number in width and any other orientation
        // swaps them. For example, quality 3 with orientation 1 gives 720x640 at 15 fps and vbr
        // 1200, and with orientation 0 it gives 640x720.
        switch (videoQuality) {
            case 2:
                fps = 15;
                vbr = 800;
                videoWidth = orientation == 1 ? 640 : 480;
                videoHeight = orientation == 1 ? 480 : 640;
                break;
            case 3:
                fps = 15;
                vbr = 1200;
                videoWidth = orientation == 1 ? 720 : 640;
                videoHeight = orientation == 1 ? 640 : 720;
                break;
            case 4:
                fps = 15;
                vbr = 1500;
                videoWidth = orientation == 1 ? 960 : 720;
                videoHeight = orientation == 1 ? 720 : 960;
                break;
            case 5:
                fps = 20;
                vbr = 2000;
                videoWidth = orientation == 1 ? 1280 : 1080;
                videoHeight = orientation == 1 ? 1080 : 1280;
                break;
            case 6:
                fps = 25;
                vbr = 2500;
                videoWidth = orientation == 1 ? 1280 : 1080;
                videoHeight = orientation == 1 ? 1080 : 1280;
                break;
            case 7:
                fps = 30;
                vbr = 4000;
                videoWidth = orientation == 1 ? 1280 : 720;
                videoHeight = orientation == 1 ? 720 : 1280;
                break;
            case 1:
                fps = b.fps;
                vbr = b.vbr;
                videoWidth = b.videoWidth;
                videoHeight = b.videoHeight;
                break;
            // Unlisted levels such as 0 or 8 fall back to 20 fps, vbr 1200 and the same sizes as
            // quality 3.
            default:
                fps = 20;
                vbr = 1200;
                videoWidth = orientation == 1 ? 720 : 640;
                videoHeight = orientation == 1 ? 640 : 720;
                break;
        }
    }

    /**
     * Overwrites this config with another's values and ignores a null source. conMicTag, conmic
     * and conMicSessionId are not carried over and keep their current values.
     */
    public void copy(LiveConfig config) {
        if (config == null) {
            return;
        }
        fps = config.fps;
        vbr = config.vbr;
        inputWidth = config.inputWidth;
        inputHeight = config.inputHeight;
        screenDpi = config.screenDpi;
        videoQuality = config.videoQuality;
        // A zero width or height in the source counts as unset, so the current value is kept. For
        // example, copying a 0x720 source onto a 640x640 config gives 640x720.
        videoWidth = config.videoWidth == 0 ? videoWidth : config.videoWidth;
        videoHeight = config.videoHeight == 0 ? videoHeight : config.videoHeight;
        orientation = config.orientation;
        muteAudio = config.muteAudio;
        pushUrl = config.pushUrl;
        // The projection object is shared by reference, not duplicated.
        mediaProjection = config.mediaProjection;
        matchVideoSizeWithScreen = config.matchVideoSizeWithScreen;
        // Values are copied into the existing rectangle, so references already returned by
        // getMainStreamRenderRect keep seeing current data.
        mainStreamRenderRect.copy(config.mainStreamRenderRect);
        autoReconnect = config.autoReconnect;
        // A fresh list is made from the source's list; a null list in the source sets this one to
        // null as well.
        candidatePushUrls = Builder.copyMultiPushUrls(config.candidatePushUrls);
    }

    public int getFps() {
        return fps;
    }

    public int getVbr() {
        return vbr;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    public int getScreenDpi() {
        return screenDpi;
    }

    public boolean getMuteAudio() {
        return muteAudio;
    }

    public void setMuteAudio(boolean b) {
        this.muteAudio = b;
    }

    public void setVideoWidth(int width) {
        videoWidth = width;
    }

    public void setVideoHeight(int height) {
        videoHeight = height;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setFps(int f) {
        fps = f;
    }

    public void setVbr(int brt) {
        vbr = brt;
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setInputSize(int width, int height, int dpi) {
        inputWidth = width;
        inputHeight = height;
        screenDpi = dpi;
    }

    public void setOrientation(int orint) {
        orientation = orint;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String url) {
        pushUrl = url;
    }

    public final MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public boolean isMatchVideoSizeWithScreen() {
        return matchVideoSizeWithScreen;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public RenderRect getMainStreamRenderRect() {
        return mainStreamRenderRect;
    }

    public List<String> getCandidatePushUrls() {
        return candidatePushUrls;
    }

    /**
     * Logs only when a list existed, so repeated clears log once. Afterwards getCandidatePushUrls
     * returns null, not an empty list.
     */
    public void clearCandidatePushUrls() {
        if (candidatePushUrls != null) {
            candidatePushUrls = null;
            LogUtil.LOGF("[multi_pushurl]", "clear candidate");
        }

    }

    /**
     * Removes only the first equal entry. Nothing happens when the list is null or the address is
     * absent.
     */
    public void removeCandidatePushUrl(String s) {
        if (candidatePushUrls != null) {
            candidatePushUrls.remove(s);
        }
    }

    public void setConMicTag(long tag) {
        conMicTag = tag;
    }

    public void setConMicSessionId(String sessionId) {
        conMicSessionId = sessionId;
    }

    public long getConMicTag() {
        return conMicTag;
    }

    public void setConmic(int conmic){this.conmic = conmic;}

    public int getConmic() {return conmic;}

    public String getConMicSessionId() {
        return conMicSessionId;
    }

    @Override
    public String toString() {
        return "inputW(" + inputWidth + ") inputH(" + inputHeight + ") inputDpi(" + screenDpi +
                ")  videoConfig: w(" + videoWidth + ") h:(" + videoHeight + ") fps(" + fps
                + ") vbr(" + vbr + ") quality(" + videoQuality + ") orientation(" + orientation
                + ") matchVideoSizeWithScreen(" + matchVideoSizeWithScreen
                + ") pushurl(" + pushUrl + ")";
    }

    /**
     * Each with method stores one value and returns this builder for chaining. Every build() call
     * creates a new LiveConfig from the builder's current values.
     */
    public static final class Builder {
        private int fps = 0;
        private int vbr = 0;
        private int inputWidth = 0;
        private int inputHeight = 0;
        private int screenDpi = 0;
        private int videoWidth = 0;
        private int videoHeight = 0;
        private int orientation = 0;
        private String token = "";
        private String pushUrl = "";
        private List<String> multiPushUrls = null;
        private long uid = 0;
        private String userRequestSource = "";
        private String source = "";
        /**
         * Used when withLiveQuality is not called: 15 fps, vbr 1500, and 960x720 or 720x960
         * depending on orientation.
         */
        private int liveQuality = 4;
        private boolean matchVideoRatioWithScreen = true;
        private boolean autoReconnect = false;

        private boolean muteAudio = false;
        private RenderRect mainStreamRenderRect = null;
        private MediaProjection mediaProjection;

        public Builder withFps(int fps) {
            this.fps = fps;
            return Builder.this;
        }

        public Builder withVbr(int vbr) {
            this.vbr = vbr;
            return Builder.this;
        }

        public Builder withInputSize(int w, int h) {
            this.inputWidth = w;
            this.inputHeight = h;
            return Builder.this;
        }

        public Builder withInputSize(int w, int h, int dpi) {
            this.inputWidth = w;
            this.inputHeight = h;
            this.screenDpi = dpi;
            return Builder.this;
        }

        /**
         * These size, fps and vbr values only reach the built config when the quality is 1.
         */
        public Builder withVideoInfo(int w, int h, int fps, int vbr) {
            this.videoWidth = w;
            this.videoHeight = h;
            this.fps = fps;
            this.vbr = vbr;
            return Builder.this;
        }

        public Builder withOrientation(int orien) {
            this.orientation = orien;
            return Builder.this;
        }

        public Builder withToken(String token) {
            this.token = token;
            return Builder.this;
        }

        public Builder withPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
            return Builder.this;
        }

        /**
         * Stores a copy, so later edits to urls are not seen. Passing null clears any earlier
         * list.
         */
        public Builder withMultiPushUrls(List<String> urls) {
            multiPushUrls = copyMultiPushUrls(urls);
            return Builder.this;
        }

        public Builder withMediaProjection(MediaProjection projection) {
            mediaProjection = projection;
            return Builder.this;
        }

        /**
         * A string that Long.valueOf cannot parse, such as null or "12a", prints the stack trace
         * and leaves uid at 0.
         */
        public Builder withUid(String str_uid) {
            try {
                this.uid = Long.valueOf(str_uid);
            } catch (Exception e) {
                e.printStackTrace();
                this.uid = 0;
            }
            return Builder.this;
        }

        public Builder withUid(long int_uid) {
            this.uid = int_uid;
            return Builder.this;
        }

        public Builder withSrc(String src) {
            this.source = src;
            return Builder.this;
        }

        public Builder withUrs(String urs_src) {
            this.userRequestSource = urs_src;
            return Builder.this;
        }

        public Builder withLiveQuality(int quality) {
            this.liveQuality = quality;
            return Builder.this;
        }

        public Builder muteAudio(boolean mute) {
            muteAudio = mute;
            return Builder.this;
        }

        public Builder withMainRenderRect(RenderRect mainRect) {
            this.mainStreamRenderRect = mainRect;
            return Builder.this;
        }

        public Builder matchVideoRatioWithScreen(boolean newValue) {
            matchVideoRatioWithScreen = newValue;
            return Builder.this;
        }

        public Builder withAutoReconnect(boolean reconnect) {
            this.autoReconnect = reconnect;
            return Builder.this;
        }

        /**
         * Shallow copy: null stays null, and an empty list gives a new empty list rather than
         * null.
         */
        public static List<String> copyMultiPushUrls(List<String> inputUrls) {
            List<String> copyUrls = null;
            if (inputUrls != null) {
                copyUrls = new ArrayList<>();
                copyUrls.addAll(inputUrls);
            }
            return copyUrls;
        }

        public LiveConfig build() {
            return new LiveConfig(this);
        }
    }
}
