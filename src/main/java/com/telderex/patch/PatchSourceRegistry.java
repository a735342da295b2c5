/*
 * Maps an integer source id to a PatchSource, creating one for ids 1001 to 1004 on first request
 * and returning the stored one afterwards; any other id yields null.
 */
package com.telderex.patch;

import java.util.concurrent.ConcurrentHashMap;

public class PatchSourceRegistry {
    public final ConcurrentHashMap<Integer, PatchSource> sources = new ConcurrentHashMap<>();

    public PatchSource getSource(int src) {
        if (!sources.containsKey(src)) {
            if (src == 1001) {
                sources.put(src, new SilentPatchLoader());
            } else if (src == 1002) {
                sources.put(src, new ConfigPatchSource());
            } else if (src == 1003) {
                sources.put(src, new ManifestPatchSource());
            } else if (src == 1004) {
                sources.put(src, new LagrangePatchLoader());
            }
        }
        return sources.get(src);
    }
}
