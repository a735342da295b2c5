package com.netease.loginapi;

import java.util.List;

/** A parameter object told before and after it is turned into fields (it may replace them). */
public interface SerializeCallback {
    void onPreSerialize();

    List<FieldInfo> onSerialized(List<FieldInfo> fields);
}
