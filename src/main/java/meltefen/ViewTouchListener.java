package meltefen;

import android.view.MotionEvent;
import android.view.View;

import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindowView;

/**
 * The mask over the open chat list: a touch on it folds the list again.
 */
public class ViewTouchListener implements View.OnTouchListener {
    public final LivingFloatWindowView window;

    public ViewTouchListener(LivingFloatWindowView window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && window.enableChatList) {
            window.toggleChatList();
            window.updateWindowSize();
        }
        return true;
    }
}
