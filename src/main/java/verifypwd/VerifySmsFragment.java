/*
 * Shows the SMS verification dialog full screen. The VerifySmsDialog parent builds the content
 * view, which is wrapped in a MockDialogFragmentLayout for the host activity and returned in its
 * place.
 */
package verifypwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;

public class VerifySmsFragment extends com.netease.epay.sdk.sms.VerifySmsDialog implements IFullScreenDialogFragment {
    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentContentView = super.onCreateView(inflater, container, savedInstanceState);
        return new MockDialogFragmentLayout(getActivity(), parentContentView);
    }
}
