/*
 * Holds the settings a live stream is started with: video size, frame rate, bit rate, orientation,
 * credentials, push address, the screen projection and encoder flags. Callers fill the nested
 * Builder and call build, and the private constructor copies its values. The constructor then
 * turns the quality level into concrete fps, vbr, width and height, so the Builder's own video
 * numbers only count for the custom level. After building, only width and height can still change,
 * through their setters, and copyFrom overwrites one instance with another's resolved values.
 */
package com.netease.cc.ccscreenlivesdk;

import android.media.projection.MediaProjection;

public class LiveConfig {

    /**
     * Resolved video values that start at zero; every branch of applyQualityPreset sets all four
     * during construction.
     */
    private int fps = 0;
    private int vbr = 0;
    private int width = 0;
    private int height = 0;
    /**
     * The constructor always replaces this zero with the Builder's orientation.
     */
    private int orientation = 0;
    private MediaProjection mediaProjection;
    private long uid = 0;

    private String urs = "";
    private String token = "";
    private String pushUrl= "";
    private String src = "";
    private boolean lcEncoder = true;
    /**
     * Quality level that selects the preset; a value matching no known level gets the same numbers
     * as the medium level.
     */
    private int liveQuality = MelteFenConstants.LIVE_QUALITY_MEDIUM;
    private boolean matchVideoRatioWithScreen = true;

    private LiveConfig(Builder builder) {
        this.orientation = builder.orientation;
        this.token = builder.token;
        this.pushUrl = builder.pushUrl;
        this.mediaProjection = builder.mediaProjection;
        this.uid = builder.uid;
        this.urs = builder.urs;
        this.src = builder.src;
        this.lcEncoder = builder.lcEncoder;
        this.liveQuality = builder.liveQuality;
        this.matchVideoRatioWithScreen = builder.matchVideoRatioWithScreen;
        // Must run after orientation and liveQuality are assigned above, because the preset reads
        // both fields to pick width and height.
        applyQualityPreset(builder);
    }

    /**
     * Maps the quality level to fps, vbr and a frame size. For the fixed levels the larger side
     * goes to width only when orientation equals the landscape constant, and any other orientation
     * swaps the two. For example, LIVE_QUALITY_HIGH in landscape gives 960x720 at 25 fps and vbr
     * 1500, and otherwise 720x960.
     */
    private void applyQualityPreset(Builder builder) {
        switch (liveQuality) {
            case MelteFenConstants.LIVE_QUALITY_LOW:
                this.fps = 15;
                this.vbr = 800;
                this.width = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 640 : 480;
                this.height = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 480 : 640;
                break;
            case MelteFenConstants.LIVE_QUALITY_HIGH:
                this.fps = 25;
                this.vbr = 1500;
                this.width = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 960 : 720;
                this.height = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 720 : 960;
                break;
            case MelteFenConstants.LIVE_QUALITY_ULTRA:
                this.fps = 30;
                this.vbr = 2000;
                this.width = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 1280 : 1080;
                this.height = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 1080 : 1280;
                break;
            case MelteFenConstants.LIVE_QUALITY_MEDIUM:
                this.fps = 20;
                this.vbr = 1200;
                this.width = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 720 : 640;
                this.height = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 640 : 720;
                break;
            // Only this branch reads the Builder's fps, vbr, width and height; any the caller
            // never set stay at the Builder's default of zero.
            case MelteFenConstants.LIVE_QUALITY_CUSTOM:
                this.fps = builder.fps;
                this.vbr = builder.vbr;
                this.width = builder.width;
                this.height = builder.height;
                break;
            // A level not matched above gets the medium preset, so an unknown quality value still
            // yields 720x640 or 640x720 at 20 fps and vbr 1200.
            default:
                this.fps = 20;
                this.vbr = 1200;
                this.width = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 720 : 640;
                this.height = orientation == MelteFenConstants.CCV_LIVE_ORIENTATION_LANDSCAPE ? 640 : 720;
                break;
        }
    }

    /**
     * Copies another config's already resolved values without rerunning the preset. A null
     * argument leaves this instance unchanged, and the MediaProjection reference ends up shared by
     * both configs.
     */
    public void copyFrom(LiveConfig liveConfig) {
        if (liveConfig == null) {
            return;
        }
        this.fps = liveConfig.fps;
        this.vbr = liveConfig.vbr;
        this.width = liveConfig.width;
        this.height = liveConfig.height;
        this.orientation = liveConfig.orientation;
        this.token = liveConfig.token;
        this.pushUrl = liveConfig.pushUrl;
        this.mediaProjection = liveConfig.mediaProjection;
        this.uid = liveConfig.uid;
        this.urs = liveConfig.urs;
        this.src = liveConfig.src;
        this.lcEncoder = liveConfig.lcEncoder;
        this.matchVideoRatioWithScreen = liveConfig.matchVideoRatioWithScreen;
    }


    public int getFps() {
        return fps;
    }

    public int getVbr() {
        return vbr;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Changes the resolved size after construction, outside the preset; fps and vbr keep their
     * resolved values.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public long getUid() {
        return uid;
    }

    public String getUrs() {
        return urs;
    }

    public final MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public String getSrc() {
        return src;
    }

    public boolean isLcEncoderEnabled() {
        return lcEncoder;
    }

    public boolean isMatchVideoRatioWithScreen() {
        return matchVideoRatioWithScreen;
    }

    /**
     * Debug text of the resolved values; token and push URL are not included in it.
     */
    @Override
    public String toString() {
        return "videoConfig: w(" + width + ") h:(" + height + ") fps(" + fps + ") vbr(" + vbr + ") orientation(" + orientation + ") " +
                "matchVideoSizeWithScreen(" + matchVideoRatioWithScreen + ") " +
                "uid(" + uid + ") " +
                "urs(" + urs + ") " +
                "src(" + src + ")";
    }

    /**
     * Collects settings through chained calls that each return the same Builder. build may be
     * called more than once, and each call makes a new LiveConfig from the values current at that
     * moment.
     */
    public static final class Builder {

        /**
         * Used only when the quality level is LIVE_QUALITY_CUSTOM; for the other levels the
         * constructor replaces them with preset numbers.
         */
        private int fps = 0;
        private int vbr = 0;
        private int width = 0;
        private int height = 0;
        /**
         * Orientation used when withOrientation is never called; the constructor compares it with
         * the landscape constant when choosing a preset size.
         */
        private int orientation = 1;

        private String token = "";
        private String pushUrl= "";
        private MediaProjection mediaProjection;
        private long uid = 0;
        private String urs = "";
        private String src = "";
        private boolean lcEncoder = true;
        private int liveQuality = MelteFenConstants.LIVE_QUALITY_MEDIUM;
        private boolean matchVideoRatioWithScreen = true;

        public Builder() {

        }

        public Builder withFps(int f) {
            fps = f;
            return this;
        }

        public Builder withVbr(int bitRate) {
            this.vbr = bitRate;
            return this;
        }

        public Builder withVideoWidth(int videoWidth) {
            this.width = videoWidth;
            return this;
        }

        public Builder withVideoHeight(int videoHeight) {
            this.height = videoHeight;
            return this;
        }

        public Builder withOrientation(int o) {
            this.orientation = o;
            return this;
        }

        public Builder withToken(String token) {
            this.token = token;
            return this;
        }

        public Builder withPushUrl(String pushUrl) {
            this.pushUrl= pushUrl;
            return this;
        }


        public Builder withMediaProjection(MediaProjection mediaProjection) {
            this.mediaProjection = mediaProjection;
            return this;
        }

        /**
         * Parses the id as a decimal long. If the text is non-numeric, null or out of range,
         * Long.valueOf throws, the trace is printed and uid falls back to 0, so "42" gives 42
         * while "4x2" gives 0.
         */
        public Builder withUid(String uid) {
            try {
                this.uid = Long.valueOf(uid);
            } catch (Exception e) {
                e.printStackTrace();
                this.uid = 0;
            }
            return this;
        }

        public Builder withUid(long uid) {
            this.uid = uid;
            return this;
        }

        public Builder withSrc(String src) {
            this.src = src;
            return this;
        }

        public Builder withUrs(String urs) {
            this.urs = urs;
            return this;
        }

        /**
         * Read only inside build, so changing it afterwards does not affect configs that were
         * already built.
         */
        public Builder withLiveQuality(int liveQuality) {
            this.liveQuality = liveQuality;
            return this;
        }

        public Builder matchVideoRatioWithScreen(boolean matchVideoRatioWithScreen) {
            this.matchVideoRatioWithScreen = matchVideoRatioWithScreen;
            return this;
        }

        public Builder enableLCEncoder(boolean use) {
            this.lcEncoder = use;
            return this;
        }

        public LiveConfig build() {
            return new LiveConfig(this);
        }
    }
}
