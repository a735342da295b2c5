/*
 * Engine callbacks for raising events, sharing the bitmap queue, encode level, cache directory and
 * live title.
 */
package com.netease.cc.newlive.ccliveengine;

import com.netease.cc.newlive.b.PendingBitmapQueue;

public interface InnerCCEngineListener {

    void onEvent(int event, Object extra);

    PendingBitmapQueue getTaskDispatcher();

    void setEncodeLevel(int level);

    String getCacheDir();

    void setLiveTitle(String title);
}
