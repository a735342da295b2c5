/*
 * Runs the SMS-code countdown on the login activity's handler. Each message 1 works out the
 * seconds left until the deadline, updates the display and reschedules itself every 500 ms while
 * time remains.
 */
package meltefen;

import android.os.Handler;
import android.os.Message;

import com.netease.ccrlsdk.live.activity.LivePhoneLoginActivity;

public class PhoneLoginMessageCallback implements Handler.Callback {
    public final LivePhoneLoginActivity activity;

    public PhoneLoginMessageCallback(LivePhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Both sides are whole epoch seconds, e.g. deadline 1000 and clock 998.7 s give 1000 -
            // 998 = 2.
            int timeout = LivePhoneLoginActivity.getSmsDeadline(this.activity) - (int) (System.currentTimeMillis() / 1000);
            LivePhoneLoginActivity.updateCountdown(this.activity, timeout);
            if (timeout > 0) {
                this.activity.mHandler.sendEmptyMessageDelayed(1, 500L);
            }
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
