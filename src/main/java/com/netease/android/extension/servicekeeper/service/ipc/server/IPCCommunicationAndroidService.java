/*
 * Android Service whose onBind returns the one IPCServerBinder held by the service instance, so
 * every process that binds talks to the subscriber and lock state kept in the process hosting this
 * service. The static helpers bind and unbind through a caller's Context. The lifecycle callbacks
 * only log and otherwise keep Service's default behaviour.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.util.ELog;

/**
 * NOTE: IPCCommunicationAndroidService 提供跨端通信功能  <br>
 */
public class IPCCommunicationAndroidService extends Service {

    /**
     * Builds an explicit intent for this class, so the binder arrives in the caller's
     * ServiceConnection callback; flags are passed unchanged to bindService.
     */
    public static void bindServerService(Context context, ServiceConnection serviceConnection, int flags)  {
        Intent intent = new Intent(context, IPCCommunicationAndroidService.class);
        context.bindService(intent, serviceConnection, flags);
    }

    /**
     * The caller must pass the same ServiceConnection it used when binding.
     */
    public static void unbindServerService(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    /**
     * Created with the service instance and returned on every onBind, so its subscribers and locks
     * last as long as this service does.
     */
    private IPCServer.Stub ipcServerBinder = new IPCServerBinder();

    @Override
    public IBinder onBind(Intent intent) {
        if (ELog.showLog()) {
            ELog.i("[IPCCommunicationAndroidService]onBind, intent: " + intent);
        }
        // The pid shows which process hosts the server side.
        if (ELog.showLog()) {
            ELog.i("[IPCCommunicationAndroidService]onBind, pid: " + android.os.Process.myPid());
        }
        return ipcServerBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (ELog.showLog()) {
            ELog.i("[IPCCommunicationAndroidService]onUnbind, intent: " + intent);
        }
        if (ELog.showLog()) {
            ELog.i("[IPCCommunicationAndroidService]onUnbind, pid: " + android.os.Process.myPid());
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        if (ELog.showLog()) {
            ELog.i("[IPCCommunicationAndroidService]onRebind, intent: " + intent);
        }
    }


}
