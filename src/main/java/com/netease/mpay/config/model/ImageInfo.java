package com.netease.mpay.config.model;

/**
 * One cached image: its key (the image's address) and the fingerprint of the stored file.
 */
public class ImageInfo {
    public String key;
    public String fingerprint;
}
