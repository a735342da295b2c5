/*
 * Handles the reply to an agreement request for the sign-agreement fragment. Both outcomes hide
 * the fragment's loading indicator when its callback is set. A success whose data has status 1 and
 * non-empty content marks the next-step view with a true tag and loads that content as HTML into
 * the web view. Any other success does nothing more.
 */
package meltefen;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

import org.json.JSONObject;

public class SignAgreementCallback extends JsonResponseHandler {

    public final AuthSignAgreementFragment fragment;

    public SignAgreementCallback(AuthSignAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject json, int statusCode) {
        if (AuthSignAgreementFragment.getCallback(fragment) != null) {
            AuthSignAgreementFragment.getCallback(fragment).hideLoading();
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }

        if (data.optInt("status") == 1) {
            String content = data.optString("content");
            if (StringUtil.isNotEmptyOrNull(content)) {
                fragment.nextStepView.setTag(true);
                fragment.webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void onFailure(Exception error, int statusCode, JSONObject json) {
        if (AuthSignAgreementFragment.getCallback(fragment) != null) {
            AuthSignAgreementFragment.getCallback(fragment).hideLoading();
        }
    }
}
