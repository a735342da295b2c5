/*
 * Callback reporting state, request code, phone flag and Bundle data.
 */
package com.telderex.sdk;

import android.os.Bundle;

public interface OnStatusListener {

    void onStatus(int state, int requestCode, boolean isPhoneMicro, Bundle data);

}
