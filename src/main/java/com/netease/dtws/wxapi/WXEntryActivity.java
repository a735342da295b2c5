package com.netease.dtws.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

/**
 * 继承于 `WXEntry` 类的 `WXEntryActivity`，实现完全为空。
 */
public class WXEntryActivity extends WXEntry {
}
