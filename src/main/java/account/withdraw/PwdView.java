/*
 * View surface for PasswordPresenter: host activity and the sink for quickpay bodies.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public interface PwdView {
    FragmentActivity getActivity();
    void submitParams(JSONObject jsonObject);
}
