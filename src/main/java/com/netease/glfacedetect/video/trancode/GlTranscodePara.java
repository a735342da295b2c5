/*
 * Carries the settings for one transcode job: the input files, the output path, an optional music
 * track to mix in, the volumes of the original audio and of the music, and a progress listener.
 * The fields are public, so the getters and setters are only one way to reach them.
 */
package com.netease.glfacedetect.video.trancode;

import java.util.List;

public class GlTranscodePara {
    public List<String> inputFilePaths;
    public String outFilePath;
    public TranMixAudio tranMixAudio;
    /**
     * Both volumes are 1f unless their setters are called.
     */
    public float originVolume = 1f;
    public float musicVolume = 1f;
    public TransProgressCallBack transProgressCallBack;

    public void setInputFilePaths(List<String> inputFilePaths) {
        this.inputFilePaths = inputFilePaths;
    }

    /**
     * Despite its name, this writes originVolume, the counterpart of musicVolume.
     */
    public void setAudioVolume(float audioVolume) {
        this.originVolume = audioVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
    }

    public TranMixAudio getTranMixAudio() {
        return tranMixAudio;
    }

    public List<String> getInputFilePaths() {
        return inputFilePaths;
    }

    public float getOriginVolume() {
        return originVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public String getOutFilePath() {
        return outFilePath;
    }


    public void setTranMixAudio(TranMixAudio mixAudio) {
        this.tranMixAudio = mixAudio;
    }

    public TransProgressCallBack getTransProgressCallBack() {
        return transProgressCallBack;
    }

    public void setTransProgressCallBack(TransProgressCallBack transProgressCallBack) {
        this.transProgressCallBack = transProgressCallBack;
    }
}
