package meltefen;

import android.view.View;

import com.netease.ccrlsdk.web.js.WebHelper;

/**
 * When the web view's size changes, drops the pending height report and posts the layout change.
 */
public class ViewLayoutChangeListener implements View.OnLayoutChangeListener {
    public final WebHelper helper;

    public ViewLayoutChangeListener(WebHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            MainHandler.cancel(helper.heightChangeRunnable);
            MainHandler.post(helper.layoutChangeRunnable);
        }
    }
}
