/*
 * Declares an empty Activity whose entire behavior comes from WeixinHandlerActivity.
 */
package com.netease.dtws.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

public class WXPayEntryActivity extends WeixinHandlerActivity {
}
