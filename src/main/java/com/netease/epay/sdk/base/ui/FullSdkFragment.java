package com.netease.epay.sdk.base.ui;

import android.view.View;

/**
 * A full-screen SDK page; back leaves it as the screen's back key would.
 */
public class FullSdkFragment extends SdkFragment implements IFullScreenFragment {
    protected View rootView;

    /** The background of the wallet's logo on the page; 0 for none. */
    protected int epayLogoBg() {
        return 0;
    }

    protected void back(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
