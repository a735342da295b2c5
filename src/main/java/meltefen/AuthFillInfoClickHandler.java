/*
 * Click listener that calls submit() on the AuthFillInfoFragment it was built with, for every
 * click on any view it is attached to.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class AuthFillInfoClickHandler implements View.OnClickListener {

	public final AuthFillInfoFragment fragment;

	public AuthFillInfoClickHandler(AuthFillInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		this.fragment.submit();
	}
}
