/*
 * Handles system connectivity callbacks by sorting the current connection into Wi-Fi (0) or
 * anything else (1), kept in static fields. On validated capability changes it also decides
 * whether to start a patch query. The query starts either at app launch or when the connection
 * type differs from the one stored under "net_type". Both paths need "IS_EXECUTE_QUERY_UPDATE" to
 * be 0 and set it to 1 before starting, so a running query is not started again. All state is
 * static, so every instance shares it.
 */
package com.netease.ntunisdk.unifix.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

    /**
     * Cleared on the first validated capability event, so lastNetType is seeded only once per
     * process.
     */
    public static boolean firstEvent = true;
    private Context context;

    /**
     * 0 means Wi-Fi and 1 means any other connection. Each callback overwrites it from
     * UniFixUtils.isWifiState.
     */
    public static int isCellular;
    public static int lastNetType;

    public NetworkCallbackImpl(Context context) {
        this.context = context;
    }

    /**
     * @param network 网络对象
     *                网络连接成功的系统回调
     */
    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        Logger2.info("NetworkCallbackImpl", "onAvailable: 网络已连接");
        // 通过传入的context参数，获取当前的网络连接类型，如果是WIFI，判断为非流量，否则，判断为流量
        boolean isWifi = UniFixUtils.isWifiState(context.getApplicationContext());
        Logger2.info("NetworkCallbackImpl", "onAvailable isWifi = " + isWifi);
        // Only refreshes isCellular. Connect events never start a patch query; that happens only
        // in onCapabilitiesChanged.
        isCellular = isWifi ? 0 : 1;
    }

    /**
     * this callback received when a network's capabilities are changed
     * 网络连接变化的系统回调，监听wifi切流量、流量切wifi
     *
     * @param network              网络对象
     * @param networkCapabilities 网络能力信息
     */
    @Override
    public final void onCapabilitiesChanged(Network network,
                                            NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // 已请求过时不再处理
        if (NetCallbackFlag.isAlreadyRequested()) {
            // After NetCallbackFlag is activated, every later capability event returns here and
            // changes no state.
            return;
        }

        // Events that arrive before the system validates the network are ignored, so a connection
        // that is not yet validated is never counted as a switch.
        boolean hasNetwork = networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (!hasNetwork) {
            // 网络尚未验证可用
            return;
        }

        // The transport flags give a first guess (Wi-Fi 0, cellular or anything else 1). The
        // isWifiState check below overwrites it.
        if (networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI)) {
            // 当前为wifi状态
            Logger2.info("NetworkCallbackImpl", "onCapabilitiesChanged: 网络类型为wifi");
            isCellular = 0;
        } else {
            // 非wifi状态，即为流量
            if (networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Logger2.info("NetworkCallbackImpl", "onCapabilitiesChanged: 蜂窝网络");
            } else {
                Logger2.info("NetworkCallbackImpl", "onCapabilitiesChanged: 其他网络");
            }
            isCellular = 1;
        }

        // This final value from UniFixUtils.isWifiState, not the transport check, is what decides
        // the branches below.
        boolean isWifi = UniFixUtils.isWifiState(context.getApplicationContext());
        Logger2.info("NetworkCallbackImpl", "onCapabilitiesChanged isWifi = " + isWifi);
        isCellular = isWifi ? 0 : 1;

        // 首次回调时记录当前网络类型
        if (firstEvent) {
            // The first validated event only records the type, so it is never counted as a switch.
            lastNetType = isCellular;
            firstEvent = false;
        }

        // 切换网络状态
        if (lastNetType != isCellular) {
            // A change from the previous type clears SoFixUtils.pendingCode. The first event never
            // does this, because lastNetType was just set equal to the current type.
            lastNetType = isCellular;
            SoFixUtils.pendingCode = 0;
        }

        // Launch branch. It is taken only while the app is flagged as launching, no query is
        // marked as running, and default updates are on (stored default 1). The current type is
        // recorded so that later switches compare against it.
        if (UniFixBase.getInstance().isAppLaunchStatus
                && ShareFunc.getPropInt(
                "IS_EXECUTE_QUERY_UPDATE", 0) == 0 &&
                ShareFunc.getPropInt("is_unifix_default_update", 1) == 1) {
            // 游戏刚启动，执行拉取补丁

            // 设置标识，拉取补丁开始运行，用于判断正在拉取补丁
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);

            // isCellular参数为当前的网络连接类型标识，0为WIFI，1为流量
            ShareFunc.setPropInt("net_type", isCellular);
            // The worker starts after the running flag is set, so later events see the flag and
            // skip both branches.
            UniFixBase.getInstance().initWorkerThread();
        } else if (ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) == 0 &&
                !(isCellular == ShareFunc.getPropInt("net_type", 1))) {
            //  当前为WIFI/流量切换时，并且传递标识IS_EXECUTE_QUERY_UPDATE为false，可以执行拉取补丁
            //  判断当前网络状态是否和上一个需要切换的网络状态不一致时才走后续逻辑，防止多次回调导致请求补丁
            if (ShareFunc.getPropInt("is_unifix_default_update", 1) != 1) {
                // With default updates off, the new type is still recorded so that repeat
                // callbacks for the same type skip this branch, but no query starts.
                ShareFunc.setPropInt("net_type", isCellular);
                return;
            }

            // Example: stored net_type 0 and now on cellular, so isCellular is 1; since 1 != 0 the
            // code enters here, and storing 1 makes further cellular callbacks skip. With nothing
            // stored, the default of 1 means only a Wi-Fi result counts as a switch.
            ShareFunc.setPropInt("IS_APP_LAUNCH_STATUS", 1);
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
            ShareFunc.setPropInt("net_type", isCellular);

            UniFixBase.getInstance().initWorkerThread();
        }
    }

    /**
     * 网络连接断开的系统回调
     *
     * @param network 网络对象
     */
    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        Logger2.warn("NetworkCallbackImpl", "onLost: 网络已断开");

        // 通过传入的context参数，获取当前的网络连接类型，如果是WIFI，判断为非流量，否则，判断为流量
        boolean isWifi = UniFixUtils.isWifiState(context.getApplicationContext());
        Logger2.info("NetworkCallbackImpl", "onLost isWifi = " + isWifi);
        // Only refreshes isCellular from isWifiState at the time of the loss; no query is started.
        isCellular = isWifi ? 0 : 1;
    }
}
