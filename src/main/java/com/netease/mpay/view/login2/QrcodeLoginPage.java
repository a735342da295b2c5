/*
 * Shows the QR-code login container from the activity layout. Each time it is shown it installs a
 * state callback on the host, which turns back and finish events into the host's switch-on and
 * switch-off calls based on the host's checked state.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;

import com.netease.mpay.QrLoginActivity;
import com.netease.mpay.R;

public class QrcodeLoginPage extends BaseLoginView<Void, QrcodeLoginPage.QrcodeLoginListener> {

    public QrcodeLoginPage(Activity context, Void initData, QrcodeLoginListener listener) {
        super(context, context.findViewById(R.id.netease_mpay__login_qrcode_login), initData, listener);
    }

    @Override
    void render() {
    }

    @Override
    public void show() {
        super.show();
        // Registered after the base show, and again on every show.
        setupStateCallback();
    }

    private void setupStateCallback() {
        callbacks.setStateCallback(new QrLoginActivity.QrLoginCallback() {
            @Override
            public boolean isCancelable() {
                return callbacks.isChecked();
            }

            // Back switches on when the host reports the box checked and off otherwise, while
            // finish always switches off.
            @Override
            public void onBack() {
                if (isCancelable()) {
                    callbacks.onSwitchOn();
                } else {
                    callbacks.onSwitchOff();
                }
            }

            @Override
            public void onFinish() {
                callbacks.onSwitchOff();
            }
        });
    }

    public interface QrcodeLoginListener extends LoginErrorListener {
        void onSwitchOn();

        void onSwitchOff();

        boolean isChecked();

        void setStateCallback(QrLoginActivity.QrLoginCallback callback);
    }
}
