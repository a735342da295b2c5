/*
 * Carries the settings MelteFenEngine takes at start: the preview view, capture mode, URL type, an
 * opaque tinker context object and a flag to force system audio. Instances are made only through
 * Builder, which starts from CAMERA_LIVE, CC, no view, no tinker context and forceSysAudio false.
 * build copies the builder's fields, so later builder calls don't touch a config already built.
 * After building, capture mode, URL type and forceSysAudio can still be changed through setters,
 * while the view and tinker context stay fixed.
 */
package com.netease.cc.newlive;

import android.opengl.GLSurfaceView;

public class EngineConfig {

    private GLSurfaceView view;

    private MelteFenConstants.CAPTURE_MODE captureMode;

    private MelteFenConstants.URL_TYPE urlType;

    private Object tinkerContext;

    private boolean forceSysAudio;

    /**
     * Takes each field from the builder, so one builder can go on to build further configs with
     * different values.
     */
    private EngineConfig(Builder builder) {
        view = builder.view;
        captureMode = builder.captureMode;
        urlType = builder.urlType;
        tinkerContext = builder.tinkerContext;
        forceSysAudio = builder.forceSysAudio;
    }

    public GLSurfaceView getView() {
        return this.view;
    }

    /**
     * A change made after the config has been handed to MelteFenEngine may or may not be seen, since
     * the engine reads the config on its own thread.
     */
    public void setForceSysAudio(boolean forceSysAudio) {
        this.forceSysAudio = forceSysAudio;
    }

    public void setUrlType(MelteFenConstants.URL_TYPE urlType) {
        this.urlType = urlType;
    }

    public void setCaptureMode(MelteFenConstants.CAPTURE_MODE captureMode) {
        this.captureMode = captureMode;
    }

    public MelteFenConstants.URL_TYPE getUrlType() {
        return this.urlType;
    }

    public MelteFenConstants.CAPTURE_MODE getCaptureMode() {
        return this.captureMode;
    }

    public Object getTinkerContext() {
        return this.tinkerContext;
    }

    public boolean isForceSysAudio() {
        return this.forceSysAudio;
    }

    @Override
    public String toString() {
        // Shows only capture mode and URL type; the view, tinker context and audio flag are left
        // out of the text.
        return "captureMode=" + captureMode + " urlType=" + urlType;
    }

    public static final class Builder {

        private GLSurfaceView view = null;

        private MelteFenConstants.CAPTURE_MODE captureMode = MelteFenConstants.CAPTURE_MODE.CAMERA_LIVE;

        private MelteFenConstants.URL_TYPE urlType = MelteFenConstants.URL_TYPE.CC;

        private Object tinkerContext = null;

        private boolean forceSysAudio = false;

        public Builder() {

        }

        public Builder view(GLSurfaceView view) {
            this.view = view;
            return this;
        }

        public Builder captureMode(MelteFenConstants.CAPTURE_MODE captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder urlType(MelteFenConstants.URL_TYPE urlType) {
            this.urlType = urlType;
            return this;
        }

        /**
         * Stores the object as tinkerContext, which getTinkerContext reads back.
         */
        public Builder tinkContext(Object context) {
            this.tinkerContext = context;
            return this;
        }

        public Builder forceSysAudio(boolean forceSysAudio) {
            this.forceSysAudio = forceSysAudio;
            return this;
        }


        public EngineConfig build() {
            return new EngineConfig(this);
        }

    }

}
