/*
 * View surface PayPresenter needs: host activity, attachment check and pay-button state.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

public interface PayView {
    FragmentActivity getActivity();
    boolean isAdded();
    void setPayEnabled(Boolean enabled);
}
