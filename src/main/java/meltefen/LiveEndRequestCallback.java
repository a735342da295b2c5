/*
 * Handles the JSON reply of the live-end info request. It writes the "journal" count into the
 * fragment's received-ticket view, formatted by the fragment's count formatter.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.fragment.LiveEndDialogFragment;

import org.json.JSONObject;

public class LiveEndRequestCallback extends JsonResponseConverter {

    public final LiveEndDialogFragment fragment;

    public LiveEndRequestCallback(LiveEndDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response, int code) {
        JSONObject resp = (JSONObject) response;
        if (resp != null) {
            CLog.i("LiveEndDialogFragment", "requestLiveInfo-->" + resp);
            JSONObject dataJson = resp.optJSONObject("data");
            if (dataJson != null) {
                // optInt yields 0 when "journal" is absent, so the view then shows the formatted
                // zero.
                int journal = dataJson.optInt("journal");
                LiveEndDialogFragment.getReceiveTicketView(fragment).setText(LiveEndDialogFragment.formatCount(String.valueOf(journal)));
            }
        }
    }

    @Override
    public void onFailure(Exception e, int code) {
        // Failures are only logged, leaving the ticket view with whatever text it had.
        CLog.e("LiveEndDialogFragment", e);
    }
}
