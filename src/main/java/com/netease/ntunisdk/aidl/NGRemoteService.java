/*
 * A service whose onBind returns null, so binding clients receive no IBinder.
 */
package com.netease.ntunisdk.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NGRemoteService extends Service {
    public NGRemoteService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
