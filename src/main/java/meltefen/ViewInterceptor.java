/*
 * One step of the open-live interceptor chain: registerCallback hides the host screen's soft
 * keyboard and then always passes on through callback.onCancel; remove has nothing to undo.
 */
package meltefen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes the soft keyboard of the screen the live is started from before the capture begins.
 */
public class ViewInterceptor implements CallbackRegistry {
    public final Object host;

    public ViewInterceptor(Object host) {
        this.host = host;
    }

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        // The host may be an Activity or a framework Fragment; a detached Fragment or any other
        // host yields null, so hiding is skipped and the chain still goes on.
        Activity activity = host instanceof Activity ? (Activity) host
                : host instanceof Fragment ? ((Fragment) host).getActivity() : null;
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        callback.onCancel();
    }

    @Override
    public void remove() {
    }
}
