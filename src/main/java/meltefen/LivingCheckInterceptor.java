/*
 * Sends a room join request tagged CheckIsLivingInterceptor through RoomRequestManager, using the
 * last fans count and status code from LiveInfoManager. The reply goes to a LivingStateHandler
 * that holds this object and the caller's callback. shouldSwitchRoom reads a JSON reply of this
 * kind, and remove cancels the pending request by its tag.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.json.JSONObject;

public class LivingCheckInterceptor implements CallbackRegistry {
    // True when the enter-room response succeeded with a mobile url and a ccid other than the current user's
    public final boolean shouldSwitchRoom(JSONObject object) {
        try {
            // A missing result is read as -1 and gives false; any exception is logged with the
            // full object and also gives false.
            if (object.optInt("result", -1) == 0) {
                int ccid = object.optInt("ccid", -1);
                return StringUtil.isNotEmptyOrNull(object.optString("mobileurl")) && ccid != StringUtil.parseIntSafe(UserInfoController.getInstance().ccId);
            }
        } catch (Exception e) {
            CLog.e("OpenLiveInterceptorChain", "enter room response parse exception-->" + object);
        }
        return false;
    }

    @Override
    public void remove() {
        // This tag must match the one used in registerCallback, or the pending request will not be
        // the one cancelled.
        RoomRequestManager.getInstance().cancelRequest("CheckIsLivingInterceptor");
    }

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "CheckIsLivingInterceptor check is living?");
        RoomRequestManager.getInstance().sendRoomJoinRequest("CheckIsLivingInterceptor", LiveInfoManager.getInstance().lastFansNum, LiveInfoManager.getInstance().lastStatusCode, new LivingStateHandler(this, callback));
    }
}
