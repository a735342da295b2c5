/*
 * Login page for an outside authorization flow. render() hands the root view to the host through
 * bindRoot, then routes the login button to onLoginClick. OutAuthLoginData has no fields.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

public class OutAuthLoginView extends BaseLoginView<OutAuthLoginView.OutAuthLoginData, OutAuthLoginView.OutAuthLoginActions>{

    public static class OutAuthLoginData {

    }

    public interface OutAuthLoginActions extends LoginErrorListener {
        void onLoginClick();
        void bindRoot(View root);
    }

    public OutAuthLoginView(Activity activity, OutAuthLoginData initData, OutAuthLoginActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__out_auth_login), initData, callbacks);
    }

    @Override
    void render() {
        // bindRoot runs before the login listener is attached, so the host receives the root
        // without the page's click handler.
        callbacks.bindRoot(rootView);

        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onLoginClick();
            }
        }.enableCustomListener());
    }

}
