/*
 * Turns connectivity changes into tracking events. The constructor builds one listener; start
 * registers it with the shared NetworkObserver and release removes that same instance.
 */
package com.telderex.utils;

import android.content.Context;

import com.ralmevex.common.utils.NetworkObserver;
import com.telderex.sdk.EventTrack;

public class NetworkHandle {
    private Context appContext;
    private NetworkObserver.StateChangeListener mStateChangeListener;

    public NetworkHandle(Context context) {
        // Keeping the application context means the handle does not hold on to an activity that
        // was passed in.
        appContext = context.getApplicationContext();
        mStateChangeListener = new NetworkObserver.StateChangeListener() {

            @Override
            public void onConnectChange(int state) {
                // Each change to either connected state also sends net_recovery, whether or not an
                // outage came first; any other state counts as an outage.
                switch (state) {
                    case 1: // wifi
                        EventTrack.event("net_wifi");
                        EventTrack.event("net_recovery");
                        break;
                    case 2: // 非wifi
                        EventTrack.event("net_nonwifi");
                        EventTrack.event("net_recovery");
                        break;
                    default:
                        EventTrack.event("net_outage");
                        break;
                }
            }
        };
    }

    public void release() {
        NetworkObserver.getInstance(appContext).removeStateChangeListener(mStateChangeListener);
    }


    public void start() {
        NetworkObserver.getInstance(appContext).addStateChangeListener(mStateChangeListener);
    }


}
