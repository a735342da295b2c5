/*
 * Wraps the caller's result callback. Failed events have their description cleaned and their code
 * mapped before being forwarded, and after each forwarded result the crypto proxy is told to quit.
 */
package sdk.internal;

import com.netease.epay.sdk.base.crypto.CryptoProxy;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.error.MappingErrorManager;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;

/**
 * 包装真正的 EpayCallback，根据需要转换 EpayEvent
 */
public class ErrorMappingCallback implements EpayCallBack {
    private EpayCallBack delegate;

    public ErrorMappingCallback(EpayCallBack delegate) {
        this.delegate = delegate;
    }

    private void mapErrorEvent(EpayEvent event) {
        // Order matters: the link is erased first and the standard code is appended using the
        // original code, which is only replaced afterwards; swapping these steps would append the
        // mapped code instead.
        event.desp = ErrorCodeUtil.eraseGuideLink(event.desp);
        event.desp = ErrorCodeUtil.appendStdCodeIfNeed(event.code, event.desp);
        event.code = MappingErrorManager.getInstance().getMappingCode(event.code);
    }

    /**
     * 所有结果都会走到这里
     */
    @Override
    public void result(EpayEvent event) {
        // With a null delegate nothing happens, not even the crypto quit. A null event is
        // forwarded unchanged.
        if (delegate != null) {
            // 当 event 非空、且结果非成功时，做转换
            if (event != null && !event.isSucc) {
                mapErrorEvent(event);
            }
            delegate.result(event);
            CryptoProxy.getProxy().quit();
        }
    }
}
