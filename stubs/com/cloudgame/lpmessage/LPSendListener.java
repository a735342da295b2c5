// Stand-in for the downloaded cloud-play plugin: its message SDK's send result (see LPMessageSDK).
package com.cloudgame.lpmessage;

public interface LPSendListener {
    void onResult(boolean success, String msg);
}
