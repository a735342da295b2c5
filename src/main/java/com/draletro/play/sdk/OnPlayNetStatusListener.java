/*
 * Listener that receives delay and packectLossRate figures wrapped in one NetStatusInfo.
 */
package com.draletro.play.sdk;

public interface OnPlayNetStatusListener {

    void onNetStatus(NetStatusInfo info);
}
