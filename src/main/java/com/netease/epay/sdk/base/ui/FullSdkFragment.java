package com.netease.epay.sdk.base.ui;

import android.view.View;

/**
 * A full-screen SDK page; back leaves it as the screen's back key would.
 */
public class FullSdkFragment extends SdkFragment implements IFullScreenFragment {
    protected View rootView;

    protected void back(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
