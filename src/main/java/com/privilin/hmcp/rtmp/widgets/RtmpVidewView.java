/*
 * Video view for RTMP playback that adds nothing to BaseRtmpVideoView; its three constructors pass
 * the standard Android view arguments straight through.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * rtmp video view
 */
public class RtmpVidewView extends BaseRtmpVideoView {

    public RtmpVidewView(Context context) {
        super(context);

    }

    public RtmpVidewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtmpVidewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
