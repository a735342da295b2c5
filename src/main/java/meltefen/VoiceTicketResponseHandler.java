/*
 * Handles the TCP reply carrying a channel voice ticket. It hands the ticket's "url" and
 * serialized "req" to the voice engine singleton to request audio info. Any missing payload, parse
 * problem or timeout goes to the controller's onLiveError instead.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONObject;

public class VoiceTicketResponseHandler extends TcpResponseHandler {

    public final VoiceLiveController listener;

    public VoiceTicketResponseHandler(VoiceLiveController listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        try {
            if (null == jsonData || jsonData.optData() == null) {
                listener.onLiveError();
                return;
            }

            JSONObject Data = jsonData.optData();
            String url = Data.optString("url");
            // If "req" is absent, optJSONObject returns null and toString throws. The catch below
            // then reports onLiveError.
            String req = Data.optJSONObject("req").toString();
            CLog.i(listener.tag, "fetchChannelVoiceTicket,onResponse:" + Data.toString());

            // Runs only after both fields are read, so the engine never receives a partial ticket.
            VoiceEngineInstance.getInstance().requestAudioInfo(url, req);
        } catch (Exception e) {
            listener.onLiveError();
            CLog.w("CCVoiceEngine", "rec voice ticket error " + e);
        }
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        CLog.i(listener.tag, "fetchChannelVoiceTicket,onTimeout");
        // A timeout is treated like a failed ticket, with no retry here.
        listener.onLiveError();
    }
}
