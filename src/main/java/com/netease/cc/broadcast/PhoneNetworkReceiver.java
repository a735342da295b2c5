/*
 * Turns system broadcasts into network-state notifications for the app. On Android 9 and later, a
 * Wi-Fi state broadcast is dropped when its extras are missing or when it reports the
 * enabled-to-disabling step. Every other intent, including a null one, goes on to a check of the
 * active network. A lost connection is announced twice, as a local broadcast and as an EventBus
 * event carrying -2. A regained connection goes to a NetworkStateNotifier on ThreadPool2, except
 * the first one each receiver instance sees.
 */
package com.netease.cc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import meltefen.NetworkChangeEvent;
import meltefen.NetworkStateNotifier;
import meltefen.ThreadPool2;

import com.netease.cc.common.log.CLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络切换的监听
 *
 */
public class PhoneNetworkReceiver extends BroadcastReceiver {

    public static int unknownState = -1;


    /**
     * Per instance and never set back to true, so only the first connected callback this object
     * receives is swallowed; a disconnect in between does not re-arm it.
     */
    public boolean skipFirstConnect = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent!=null){
          if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
              if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                  Bundle extras = intent.getExtras();
                  if (extras==null){
                      return;
                  }
                  int wifiPreviousState = extras.getInt(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
                  int wifiStatus = extras.getInt(WifiManager.EXTRA_WIFI_STATE, -1);
                  // 拦截从 3（已开启）切到 0（关闭中）的状态变化
                  if (wifiStatus==0&&wifiPreviousState==3){
                      CLog.i("TAG_CONNECT","拦截9.0才有的 WIFI 状态变化 ,WifiStatus %s ,wifiPreviousState %s ",wifiStatus,wifiPreviousState);
                      return;
                  }
              }
          }
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            // -2 marks no usable network; listeners of this local action read it from the
            // networkstate extra.
            Intent netAction = new Intent("com.netease.cc.network.state.change");
            netAction.putExtra("networkstate", -2);
            LocalBroadcastManager.getInstance(context).sendBroadcast(netAction);
            EventBus.getDefault().post(new NetworkChangeEvent(-2));
        } else {
            // 首次连接的回调不处理
            if (skipFirstConnect) {
                skipFirstConnect = false;
            } else {
                int type = networkInfo.getType();
                ThreadPool2.execute(new NetworkStateNotifier(this, type, context));
            }
        }
    }
}
