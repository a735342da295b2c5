/*
 * Shared base for the password screens: it inflates the subclass layout, wires the title bar's
 * close button and picks the validator that submitPassword forwards to. Closing dismisses the
 * screen and sends a user-abort event to the verifyPwd controller, tracking the tap only on the
 * short-password screen. The validator is chosen from the host activity's showType: 2 uses
 * ShortPwdPresenter, 1 the default PwdValidatePresenter, and 3 TextBuilder.
 */
package verifypwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

public abstract class VerifyPwdFragment extends SdkFragment {

    private Validator validator;

    protected void submitPassword(String password) {
        // Any other showType leaves the validator null, so submissions are dropped without a
        // request.
        if (validator != null) {
            validator.validate(password);
        }
    }

    public interface Validator {
        void validate(String password);
    }

    abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), null);

        FragmentTitleBar ftb = contentView.findViewById(R.id.ftb);
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerifyPwdFragment.this instanceof ShortPwdFragment) {
                    DATrackUtil.trackEvent("closeButtonClicked", "validateShortPassword", "validateShortPassword", null);
                }

                dismissAllowingStateLoss();

                // The abort event goes out only when a verifyPwd controller is registered; the
                // dialog is dismissed either way.
                VerifyPwdController c = ControllerRouter.getController("verifyPwd");
                if (c != null) {
                    c.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, (VerifyPwdActivity) getActivity()));
                }
            }
        });

        // pick the validator from the activity's verify mode
        VerifyPwdActivity activity = (VerifyPwdActivity) getActivity();
        int showType = activity.showType;
        if (showType == 2) {
            validator = new ShortPwdPresenter(this);
        } else if (showType == 1) {
            validator = new PwdValidatePresenter(this);
        } else if (showType == 3) {
            validator = new TextBuilder(this);
        }

        return contentView;
    }

    /**
     * Called after an unhandled request failure so the user can enter the password again.
     */
    public abstract void clearInput();
}
