/*
 * Implements the LiveUtils logging hook by forwarding each log2File tag and message to CLog.i with
 * its flag argument set to true.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.newlive.LiveUtils;

public class LiveFileLogger implements LiveUtils {
    public LiveFileLogger(RoomOpenLiveController controller) {
    }

    @Override // com.netease.cc.newlive.LiveUtils
    public void log2File(String tag, String message) {
        CLog.i(tag, message, true);
    }
}
