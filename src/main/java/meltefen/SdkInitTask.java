/*
 * Runs SDK startup as a Callable. It picks the service page path, starts the lifecycle and startup
 * helpers, and registers the network and phone-state receivers. It then starts an automatic login
 * when the config or stored credentials allow, installs the crash handler and schedules a delayed
 * crash check. It returns true once every step finishes, and an exception from any step passes to
 * the caller.
 */
package meltefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.netease.cc.broadcast.PhoneNetworkReceiver;
import com.netease.cc.common.config.AppConfig;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;

import java.util.concurrent.Callable;

public final class SdkInitTask implements Callable {
    public final Context context;

    public SdkInitTask(Context context) {
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // Chooses the beta or release service page path from betaMode.
        if (UrlPaths.betaMode) {
            UrlPaths.matoServicePath = "/beta/pc/2018/mato_service/index.html";
        } else {
            UrlPaths.matoServicePath = "/act/pc/2018/mato_service/index.html";
        }
        AppLifecycleManager.registerLifecycle();
        StartupHelper.init();
        StartupHelper.initSecond();
        LinkController.getInstance().checkTcpConnectState("sdk init");
        NetworkReceivers receivers = NetworkReceivers.getInstance();
        receivers.register();
        PhoneNetworkReceiver phoneNetworkReceiver = receivers.phoneNetworkReceiver;
        // The flag is set before the receiver is registered below for Wi-Fi state and connectivity
        // broadcasts, so it is in place before any broadcast arrives.
        phoneNetworkReceiver.skipFirstConnect = true;
        IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkReceivers.registerReceiver(phoneNetworkReceiver, intentFilter);
        BroadcastReceiver broadcastReceiver = receivers.phoneStateReceiver;
        IntentFilter phoneStateFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        phoneStateFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Priority 1000 puts this receiver ahead of lower-priority receivers for ordered
        // broadcasts such as outgoing calls.
        phoneStateFilter.setPriority(1000);
        NetworkReceivers.registerReceiver(broadcastReceiver, phoneStateFilter);
        int ticketType = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().ticketType;
        String urs = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().urs;
        // An SDK ticket type logs in with type 200 and the manager's loginToken. Otherwise type 7
        // is used, but only when the configured urs equals the stored third-party login info and a
        // stored token exists. If neither holds, no login starts.
        if (CCRecordLiveSDKMgr.getInstance().isUnisdkTargetTicketType(ticketType)) {
            LoginTask.Builder builder = LoginTask.builder(200, "", CCRecordLiveSDKMgr.getInstance().loginToken, "");
            builder.firstLogin = true;
            builder.build().submit();
        } else if (StringUtil.isNotEmptyOrNull(urs) && urs.equals(AppConfig.getThirdLoginInfo("")) && StringUtil.isNotEmptyOrNull(AppConfig.getUrsToken())) {
            LoginTask.Builder ursBuilder = LoginTask.builder(7, AppConfig.getUrsUserName(), AppConfig.getUrsToken(), AppConfig.getUrsLoginPhoneNumber());
            ursBuilder.firstLogin = true;
            ursBuilder.build().submit();
        }
        StartupHelper.initLate();
        OnlineDataManager.getInstance().fetchOnlineData();
        // Creates the crash handler once and reuses it, then installs it as the default uncaught
        // exception handler for every thread.
        if (CrashHandler.instance == null) {
            CrashHandler.instance = new CrashHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
        CcUtils.flushLog();
        // After 3000 ms, ResultRunnable calls CcUtils.reportCrashIfNeeded(false) on the main
        // handler.
        MainHandler.postDelayed(new ResultRunnable(this), 3000L);
        ManufacturerHelper.initPermissionChecker();
        CrashReporter.report(context, "init_sdk", null);
        return true;
    }
}
