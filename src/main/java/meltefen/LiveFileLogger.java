package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.newlive.LiveUtils;

public class LiveFileLogger implements LiveUtils {
    public LiveFileLogger(RoomOpenLiveController controller) {
    }

    @Override // com.netease.cc.newlive.LiveUtils
    public void log2File(String str, String str2) {
        CLog.i(str, str2, true);
    }
}
