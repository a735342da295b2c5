/*
 * Click listener that hands every click on its view to the held fragment's onNextStepClick,
 * passing the clicked view along.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

public class AuthSignAgreementClickListener implements View.OnClickListener{

	public final AuthSignAgreementFragment fragment;

	public AuthSignAgreementClickListener(AuthSignAgreementFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onNextStepClick(view);
	}
}
