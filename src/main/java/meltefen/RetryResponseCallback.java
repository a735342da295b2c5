package meltefen;

import com.netease.cc.common.log.Log;

import org.json.JSONObject;

/**
 * The list of online data and their versions: each newer one is downloaded by the manager.
 */
public class RetryResponseCallback extends JsonResponseConverter {
    public final RetryRequestTask task;

    public RetryResponseCallback(RetryRequestTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object response, int code) {
        OnlineDataManager.handleOnlineDataConfig(task.manager, (JSONObject) response);
    }

    @Override
    public void onFailure(Exception e, int code) {
        Log.e("OnlineDataManager", "all version request failed", e, true);
    }
}
