/*
 * View surface SmsPresenter drives: SMS button state, hint text, string resources, host activity
 * and the submit sink.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public interface SmsView {
    FragmentActivity getActivity();
    void resetSmsState();
    void setSmsEnabled(boolean enabled);
    void showSmsHint(boolean needGetSmsCode,CharSequence hint);
    void submitParams(JSONObject jsonObject);
    String getString(int id);
}
