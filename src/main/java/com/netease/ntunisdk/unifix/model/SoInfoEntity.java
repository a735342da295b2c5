/*
 * Describes one named file by its plain hash, size and remote URL, with optional zip counterparts
 * of each. The three *4Download getters return the zip value when one has been set and fall back
 * to the plain value otherwise. Each getter checks only its own zip field, so the three choices
 * are made independently of one another.
 */
package com.netease.ntunisdk.unifix.model;

import android.text.TextUtils;

import java.io.Serializable;

public class SoInfoEntity implements Serializable {
    private String name;
    private String hash;
    private long size;

    private String zipHash;
    private long zipSize;

    private String remoteUrl;
    private String zipRemoteUrl;

    /**
     * With this constructor, size starts at 0 and the hash and URLs start as null until their
     * setters run.
     */
    public SoInfoEntity(String name) {
        this.name = name;
    }

    public SoInfoEntity(String name, long size, String hash, String remoteUrl) {
        this.name = name;
        this.size = size;
        this.hash = hash;
        this.remoteUrl = remoteUrl;
    }

    public String getHash() {
        return hash;
    }

    public String getHash4Download() {
        // A null or empty zipHash counts as unset. For example, a null zipHash with hash "abc"
        // returns "abc".
        if (TextUtils.isEmpty(zipHash)) {
            return hash;
        }

        return zipHash;
    }

    public String getName() {
        return name;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getRemoteUrl4Download() {
        if (TextUtils.isEmpty(zipRemoteUrl)) {
            return remoteUrl;
        }

        return zipRemoteUrl;
    }

    public long getSize() {
        return size;
    }

    public long getSize4Download() {
        // Zero marks the size as unset. For example, zipSize 0 with size 2048 returns 2048, while
        // zipSize 1024 returns 1024.
        if (zipSize == 0) {
            return size;
        }

        return zipSize;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setZipHash(String zipHash) {
        this.zipHash = zipHash;
    }

    public void setZipRemoteUrl(String zipRemoteUrl) {
        this.zipRemoteUrl = zipRemoteUrl;
    }

    public void setZipSize(long zipSize) {
        this.zipSize = zipSize;
    }
}
