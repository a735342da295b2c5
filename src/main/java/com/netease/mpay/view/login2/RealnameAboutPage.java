/*
 * Shows a scrollable text block taken from the page's initial string and notifies the listener
 * each time the acknowledge button is clicked.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

public class RealnameAboutPage extends BaseLoginView<String, RealnameAboutPage.RealnameAboutListener> {

    public RealnameAboutPage(Activity context, String initData, RealnameAboutListener listener) {
        super(context, context.findViewById(R.id.netease_mpay__realname_about), initData, listener);
    }

    @Override
    void render() {
        TextView aboutView = rootView.findViewById(R.id.netease_mpay__realname_about);
        // With a scrolling movement method, the TextView scrolls long text by itself, without a
        // surrounding ScrollView.
        aboutView.setMovementMethod(ScrollingMovementMethod.getInstance());
        aboutView.setText(initData);

        rootView.findViewById(R.id.netease_mpay__btn_iknown).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                callbacks.onKnownClicked();
            }
        });
    }

    /**
     * Callback for the acknowledge button.
     */
    public interface RealnameAboutListener extends LoginErrorListener {
        void onKnownClicked();

    }
}
