package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * A stream resolution the service offers: id, shown name, size text, peak bit rate and whether it is the default ("1").
 */
public class ResolutionInfo implements Serializable {

    public String id;
    public String name;
    public String resolution;
    public String peakBitRate;
    public String defaultChoice;
    public String bitRate;
    public int frameRate;

    @Override
    public String toString() {
        return "ResolutionInfo{id=" + id + ", name=" + name + ", resolution=" + resolution
                + ", peakBitRate=" + peakBitRate + ", defaultChoice=" + defaultChoice + "}";
    }
}
