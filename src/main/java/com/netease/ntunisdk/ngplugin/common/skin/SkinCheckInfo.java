package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * What a skin package must match to be taken: its format, the plugin version and the package
 * checksums.
 */
public class SkinCheckInfo {
    public final long format;
    public final String version;
    public final String[] checksums;
    public final boolean strict;

    public SkinCheckInfo(long format, String version, String[] checksums, boolean strict) {
        this.format = format;
        this.version = version;
        this.checksums = checksums;
        this.strict = strict;
    }
}
