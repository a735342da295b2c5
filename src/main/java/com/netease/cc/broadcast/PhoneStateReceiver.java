/*
 * Relays phone call activity to the app through EventBus, posting one PhoneStateEvent per
 * call-state broadcast or outgoing-call broadcast.
 */
package com.netease.cc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import meltefen.PhoneStateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 电话状态的接收器
 *
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Built with no arguments and posted unchanged in every case, so subscribers learn only
        // that call activity happened, not which state the phone is in.
        PhoneStateEvent phoneStateEvent = new PhoneStateEvent();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int call_state = manager.getCallState();
            switch (call_state) {
                case TelephonyManager.CALL_STATE_IDLE :
                    EventBus.getDefault().post(phoneStateEvent);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK :
                    EventBus.getDefault().post(phoneStateEvent);
                    break;
                case TelephonyManager.CALL_STATE_RINGING :
                    EventBus.getDefault().post(phoneStateEvent);
                    break;
                // An unrecognised call state posts nothing, and so does any action other than the
                // two checked here.
                default :
                    break;
            }
        } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            EventBus.getDefault().post(phoneStateEvent);
        }
    }
}
