/*
 * Shows the page for a verification still under review, with a return-home button. onCreate stores
 * the host activity as callback, and onCreateView inflates the layout and attaches a listener
 * built on this fragment.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meltefen.AuthResultVerifyClickListener;
import meltefen.LiveControlView;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;

/**
 * 实名认证审核中
 */
public class AuthResultVerifyingFragment extends BaseFragment {

    public LiveControlView callback;

    public static LiveControlView getCallback(AuthResultVerifyingFragment fragment) {
        return fragment.callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast: a host activity that does not implement LiveControlView throws
        // ClassCastException.
        callback = (LiveControlView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = R.layout.ccrlsdk_fragment_auth_result_verifying;
        View contentView = inflater.inflate(layoutRes, container, false);
        View returnHomeButton = contentView.findViewById(R.id.tv_auth_return_home);
        returnHomeButton.setOnClickListener(new AuthResultVerifyClickListener(this));
        return contentView;
    }

}
