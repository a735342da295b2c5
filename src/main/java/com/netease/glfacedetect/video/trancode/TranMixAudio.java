/*
 * Describes a music file to mix in: its path, MIME type and short-music flag.
 */
package com.netease.glfacedetect.video.trancode;

public class TranMixAudio {
    public String filePath;
    public String mime;

    public boolean isShortMusic = false;
    public void setFilePath(String musicPath) {
        this.filePath = musicPath;
    }
}
