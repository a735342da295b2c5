/*
 * Base controller for screens with a title bar: it sets the title text, shows or hides the back
 * and close buttons, and sends the system back key to the action that matches the back button
 * state.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.widget.SafeClickListener;

public abstract class AbstractTitleActivity<T extends BaseIntentParams> extends BaseController2<T> {

    /**
     * Set only by setBackVisible. It stays false until then, so a back press closes.
     */
    private boolean backVisible;

    public AbstractTitleActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A missing view is ignored, and hiding leaves any earlier listener attached.
     */
    private void bindTitleButton(View view, boolean show, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    protected void setTitle(final String title) {
        TextView titleView = activity.findViewById(R.id.netease_mpay__title_text);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTypeface(PluginHelper.getTypeface());
        }
    }

    protected void setBackVisible(boolean visible) {
        backVisible = visible;
        bindTitleButton(activity.findViewById(R.id.netease_mpay__title_back), visible, new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onBackClick();
            }
        }.enableCustomListener());
    }

    protected void setCloseVisible(boolean show) {
        bindTitleButton(activity.findViewById(R.id.netease_mpay__title_close), show, new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onCloseClick();
            }
        }.enableCustomListener());
    }

    /**
     * Always consumes the back press; subclasses can change only onBackClick and onCloseClick, not
     * this routing.
     */
    @Override
    public final boolean onBackPressedHandled() {
        if (backVisible) {
            onBackClick();
        } else {
            onCloseClick();
        }

        return true;
    }

    abstract void onCloseClick();

    abstract void onBackClick();
}
