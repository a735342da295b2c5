/*
 * Forwards file log lines to the LiveUtils given to setLiveUtils; until one is set, or after null
 * is set, lines are dropped.
 */
package com.netease.cc.newlive.utils;

import com.netease.cc.newlive.LiveUtils;

public class UtilMgr {

    private static LiveUtils liveUtils;

    public static void setLiveUtils(LiveUtils utils) {
        liveUtils = utils;
    }

    public static void log2File(String tag, String message) {
        // The local copy keeps a concurrent setLiveUtils(null) from clearing the field between the
        // check and the call.
        LiveUtils utils = liveUtils;
        if (utils != null) {
            utils.log2File(tag, message);
        }
    }

}
