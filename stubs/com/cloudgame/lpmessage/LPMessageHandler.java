// Stand-in for the downloaded cloud-play plugin: its message SDK's handler of the game's messages (see LPMessageSDK).
package com.cloudgame.lpmessage;

public interface LPMessageHandler {
    void onReceiveMessage(LPMessageInfo msgInfo);
}
