/*
 * Plain mutable holder for a session's stream settings; nothing is initialised, so the references
 * start null and the int codes start at 0.
 */
package com.telderex.sdk.play.mvp;

import com.draletro.play.sdk.PlayBitRate;
import com.draletro.play.sdk.PlayFrameRate;
import com.draletro.play.sdk.PlayOrientation;
import com.draletro.play.sdk.PlayQualityLevel;

public class GameParams {
    public PlayBitRate mBitrate;                //码率
    public PlayFrameRate mFrameRate;            //帧率
    public PlayQualityLevel mQuality;           //画质
    public PlayOrientation orientation;
    public int codec;
    public int cutout;
    public int streamProtocol;
}
