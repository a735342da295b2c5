/*
 * Receiver of a String result, with success taking the token and fall taking the error response;
 * the callers shown override both methods.
 */
package app.pay;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.train.IReceiver;

public class PayResultCallback extends IReceiver<String> {

    public void success(String token) {
        throw null;
    }

    public boolean fall(NewBaseResponse errorResponse, IReceiver.OtherCase otherCase) {
        throw null;
    }
}
