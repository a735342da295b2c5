/*
 * Tears down the TCP link. It unregisters and clears the static LinkController instance if one
 * exists, destroys the TCP client, resets startup state, cancels pending TCP helper work and
 * destroys the SDK callback messaging. Last, it clears the owner's instance and marks the SDK
 * manager as not initialized.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

public class TcpDestroyTask implements Runnable {
    public final CCRecordLiveSDKMgr sdkMgr;
    public final SDKController2 owner;

    public TcpDestroyTask(SDKController2 owner, CCRecordLiveSDKMgr sdkMgr) {
        this.owner = owner;
        this.sdkMgr = sdkMgr;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (LinkController.instance != null) {
            CLog.i("TCPTaskReconMgr", "destroy", true);
            ResourceHelper.unregister(LinkController.instance);
            LinkController.instance = null;
        }
        TCPClient.getInstance().onDestroy();
        StartupHelper.reset();
        TcpHelper.getInstance().cancelAll();
        SdkCallBackMsg.destory();
        this.owner.instance = null;
        this.sdkMgr.hasInit = false;
    }
}
