/*
 * Posts a security validation request and handles the reply. sendValidate builds a body carrying
 * the biz type, merges the caller's fields into it and sends it to security_validate.htm. On
 * success the shared callback runs the onValidated hook, dismisses the dialog and sends a success
 * event to the verifySms controller when one is registered. Server failures are passed to
 * onFailure.
 */
package verifypwd;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.sms.VerifySmsController;

import java.util.Iterator;

import org.json.JSONObject;

public class BaseSecurityFragment extends SdkFragment {

    protected void onFailure(NewBaseResponse rawResponse){
        throw null;
    }

    /**
     * Hook run on a successful validation before the dialog is dismissed; it is empty here, so
     * subclasses override it to act on success.
     */
    protected void onValidated(){
        
    }

    public void sendValidate(JSONObject validItem) {
        JSONObject jsonToSend = new JsonBuilder().addBizType().build();
        if (validItem != null) {
            // Copies each top-level key of validItem into the request body; with a null validItem
            // only the builder's fields are sent.
            for (Iterator<?> it = validItem.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                LogicUtil.jsonPut(jsonToSend, key, validItem.opt(key));
            }
        }

        HttpClient.startRequest("security_validate.htm", jsonToSend, false, getActivity(), callback);
    }

    private NetCallback callback = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity context, Object data) {
            onValidated();
            dismissAllowingStateLoss();
            // The controller may be absent, so the success event is sent only when one is
            // registered.
            VerifySmsController c = ControllerRouter.getController("verifySms");
            if (c != null) {
                c.deal(new BaseEvent(ErrorConstant.SUCCESS, null, getActivity()));
            }
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse rawResponse) {
            onFailure(rawResponse);
            return false;
        }
    };

}
