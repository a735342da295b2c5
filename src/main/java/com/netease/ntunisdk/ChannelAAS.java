package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.SdkBase;

/**
 * Base of a login channel that works with the anti-addiction channel (channel_aas): it answers
 * the AAS calls through ntExtendFunc like any other channel.
 */
public abstract class ChannelAAS extends SdkBase {
    public ChannelAAS(Context context) {
        super(context);
    }
}
