/*
 * Shows a stored message as a long toast whenever it is run.
 */
package meltefen;

import android.content.Context;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;

public final class DelayedActionRunnable implements Runnable {
    public final Context context;
    public final String message;

    public DelayedActionRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            ToastUtil2.showText(this.context, this.message, Toast.LENGTH_LONG);
        } catch (Exception e) {
            CLog.e("JsonModel", e.toString());
        }
    }
}
