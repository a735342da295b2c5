/*
 * Shows an iOS entry and an Android entry, each only when its constructor flag is set, and reports
 * the pick to the listener as a platform number.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

/***
 * Lets the user pick the iOS or Android platform entry.
 */
public class SelectPlatformPage extends BaseView<Void,SelectPlatformPage.SelectPlatformListener>{
	private boolean showAndroid;
	private boolean showIos;

	public interface SelectPlatformListener extends PresenterCallback {
		void onPlatformSelected(int platformFlag);
	}

	public SelectPlatformPage(Activity activity, boolean showAndroid, boolean showIos, SelectPlatformListener listener) {
		super(activity, null, listener, R.layout.netease_mpay__select_platform);
		this.showAndroid = showAndroid;
		this.showIos = showIos;
	}

	@Override
    void initViews() {
		View iosView = activity.findViewById(R.id.netease_mpay__ios);
		if(showIos) {
			iosView.setVisibility(View.VISIBLE);
			iosView.setOnClickListener(new SafeClickListener() {
				@Override
				protected void onSafeClick(View v) {
					// Clicks are ignored when no listener was given.
					if(listener != null)
						listener.onPlatformSelected(2);
				}
			}.enableCustomListener());
		} else {
			iosView.setVisibility(View.GONE);
		}

		View androidView = activity.findViewById(R.id.netease_mpay__android);
		if(showAndroid) {
			androidView.setVisibility(View.VISIBLE);
			androidView.setOnClickListener(new SafeClickListener() {
				@Override
				protected void onSafeClick(View v) {
					if(listener != null)
						listener.onPlatformSelected(1);
				}
			}.enableCustomListener());
		} else {
			androidView.setVisibility(View.GONE);
		}

		// The divider shows only when both entries are visible; for example, showAndroid true with
		// showIos false hides it.
		activity.findViewById(R.id.netease_mpay__divider).setVisibility(showAndroid && showIos ? View.VISIBLE : View.GONE);
	}
}
