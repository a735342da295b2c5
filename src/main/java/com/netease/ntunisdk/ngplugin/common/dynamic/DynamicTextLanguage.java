package com.netease.ntunisdk.ngplugin.common.dynamic;

/**
 * Language of a plugin's dynamic texts.
 */
public enum DynamicTextLanguage {
    ZH_CN
}
