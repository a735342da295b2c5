/*
 * Logs when the float window view is attached to or detached from a window, and passes the view on
 * to the owning FloatWindowController's manager through onAttached or onDetached.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.log.Log;

public class FloatWindowAttachListener implements View.OnAttachStateChangeListener {

    public final FloatWindowController owner;

    public FloatWindowAttachListener(FloatWindowController owner) {
        this.owner = owner;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.i("FloatWindowController", "float window  : onViewAttachedToWindow",true );
        this.owner.manager.onAttached(view);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.i("FloatWindowController", "float window  : onViewDetachedFromWindow",true);
        this.owner.manager.onDetached(view);
    }
}
