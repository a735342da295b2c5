/*
 * Drives a resend countdown. On message 1 it computes the whole seconds left until the fragment's
 * resend deadline, passes that number to updateResendCountdown, and queues message 1 again after
 * 500 ms while time remains.
 */
package meltefen;

import android.os.Handler;
import android.os.Message;

import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;

public class LoginCountdownHandler implements Handler.Callback {
    public final LivePhoneLoginDialogFragment fragment;

    public LoginCountdownHandler(LivePhoneLoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 1) {
            // The current time is truncated to whole seconds. Example: deadline 100 and now 40500
            // ms give 100 - 40 = 60.
            int diff = LivePhoneLoginDialogFragment.getResendDeadline(fragment) - (int) (System.currentTimeMillis() / 1000);
            LivePhoneLoginDialogFragment.updateResendCountdown(fragment, diff);
            // Polling every 500 ms keeps the display within half a second of each whole-second
            // change. At 0 or below the loop stops after one last update.
            if (diff > 0) {
                fragment.handler.sendEmptyMessageDelayed(1, 500);
            }
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
