package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.rx2.exception.ResultErrorException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * After the server has checked the phone login, logs in over TCP with it; a refused or failed
 * check is a login failure.
 */
public class UrsPhoneOAuthObserver implements Observer<JSONObject> {
    public final LiveLoginTask loginTask;
    public final String mobId;
    public final String mobToken;

    public UrsPhoneOAuthObserver(LiveLoginTask loginTask, String mobId, String mobToken) {
        this.loginTask = loginTask;
        this.mobId = mobId;
        this.mobToken = mobToken;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(JSONObject response) {
        loginTask.loginWithUrsPhone(mobId, mobToken);
    }

    @Override
    public void onError(Throwable e) {
        CLog.w("LoginHttp", "checkUrsPhoneOAuth error", e);
        int code = e instanceof ResultErrorException ? ((ResultErrorException) e).result : -1;
        JSONObject error = new JSONObject();
        try {
            error.put("result", code);
            error.put("reason", String.valueOf(e.getMessage()));
        } catch (Exception ignored) {
        }
        RoomCallback callback = loginTask.callback;
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    @Override
    public void onComplete() {
    }
}
