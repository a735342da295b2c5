package meltefen;

import com.netease.cc.common.config.AppConfig;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

import java.util.concurrent.Callable;

/**
 * The player agreed to the live agreement: it is kept as signed and current, and the real-name
 * steps go on to filling in name and ID (step 2).
 */
public class ProceedCallback implements Callable<Boolean> {
    public final AuthSignAgreementFragment fragment;

    public ProceedCallback(AuthSignAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Boolean call() {
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setUpgradeForSignAgreement(false);
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveControlView callback = AuthSignAgreementFragment.getCallback(fragment);
                if (callback != null) {
                    callback.hideLoading();
                    callback.onProgress(2, -1);
                }
            }
        });
        return Boolean.TRUE;
    }
}
