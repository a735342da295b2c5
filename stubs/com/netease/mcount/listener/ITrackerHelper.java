// Stand-in for the maker's mcount analytics SDK: what a tracked screen tells the agent about itself.
package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

public interface ITrackerHelper {
    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);

    String getAppKey();

    String getLibTag();
}
