package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;

import org.json.JSONObject;

/**
 * Shows the c-ticket count ("journal") of the live-end report on the live-end screen.
 */
public class CticketResponseCallback extends JsonResponseConverter {

    public final LiveEndActivity activity;

    public CticketResponseCallback(LiveEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response, int code) {
        JSONObject resp = (JSONObject) response;
        JSONObject dataJson = resp == null ? null : resp.optJSONObject("data");
        if (dataJson != null && activity.cticketView != null) {
            activity.cticketView.setText(LiveEndActivity.formatCticketCount(String.valueOf(dataJson.optInt("journal"))));
        }
    }

    @Override
    public void onFailure(Exception e, int code) {
        CLog.e("LiveEndActivity", e);
    }
}
