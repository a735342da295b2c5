// Stand-in for the unisdk network diagnosis tool (native "dctool"): result callback.
package com.netease.unisdk.dctool;

public interface unisdkdctoolListener {
    void onUploadID(String uploadid);
}
