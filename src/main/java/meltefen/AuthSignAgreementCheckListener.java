/*
 * Toggles the agreement checkbox on a sign-agreement fragment and switches its next-step button
 * between the agreed and not-agreed looks, keeping the fragment's agreed flag in step with the
 * button.
 */
package meltefen;

import android.view.View;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

public class AuthSignAgreementCheckListener implements View.OnClickListener{

    public final AuthSignAgreementFragment fragment;

    public AuthSignAgreementCheckListener(AuthSignAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Any open tip popup is closed and cleared first, even when the tag check below fails.
        if (fragment.tipPopup != null) {
            fragment.tipPopup.dismiss();
            fragment.tipPopup = null;
        }
        // The checkbox state lives in the icon's Boolean tag; a missing or non-Boolean tag makes
        // the rest of the click do nothing.
        if (fragment.checkIcon.getTag() instanceof Boolean) {
            Boolean checked = (Boolean) fragment.checkIcon.getTag();
            fragment.checkIcon.setTag(!checked);
            // checked holds the state before this click, so the icon set here shows the opposite
            // of it.
            if (checked) {
                fragment.checkIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ccrlsdk_sign_agreement_unchecked));
            } else {
                fragment.checkIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ccrlsdk_sign_agreement_checked));
            }
            if (fragment.nextStepView.getTag() instanceof Boolean) {
                Boolean next = (Boolean) fragment.nextStepView.getTag();
                // The tag true with checked false gives the blue button and agreed true; any other
                // pair gives the gray button and agreed false.
                if (next && !checked) {
                    // 全部勾选
                    AuthSignAgreementFragment.setAgreed(fragment,true);
                    fragment.nextStepView.setBackgroundResource(R.drawable.ccrlsdk_shape_sign_next_blue_rectangle);
                    fragment.nextStepView.setTextColor(ResourceHelper.getColor(R.color.color_ffffff));
                } else {
                    // 未全部勾选
                    AuthSignAgreementFragment.setAgreed(fragment,false);
                    fragment.nextStepView.setBackgroundResource(R.drawable.ccrlsdk_shape_sign_next_gray_rectangle);
                    fragment.nextStepView.setTextColor(ResourceHelper.getColor(R.color.color_cccccc));
                }
            }
        }
    }
}
