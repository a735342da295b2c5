package com.netease.dtws.yxapi;

import com.netease.mpay.auth.YiXinHandlerActivity;

/**
 * The activity the Yixin app calls back; com.netease.mpay.auth.YiXinHandlerActivity handles its intent.
 */
public class YXEntryActivity extends YiXinHandlerActivity {
    public YXEntryActivity() {
    }
}
