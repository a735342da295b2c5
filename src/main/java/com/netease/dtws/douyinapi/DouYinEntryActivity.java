package com.netease.dtws.douyinapi;

import com.netease.mpay.auth.DouYinHandlerActivity;

/**
 * 抖音回调入口 Activity，继承于 com.netease.mpay.auth.DouYinHandlerActivity，实现完全为空。
 */
public class DouYinEntryActivity extends DouYinHandlerActivity {
}
