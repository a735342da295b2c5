/*
 * Shows the verification-success page, whose only action is the start-live button. The host
 * activity is cast to LiveControlView in onCreate, and the button's listener, built on this
 * fragment, can reach it through getCallback.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meltefen.AuthResultConfirmListener;
import meltefen.LiveControlView;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;

/**
 * 实名认证成功
 */
public class AuthResultSuccessfulFragment extends BaseFragment {

    public LiveControlView callback;

    public static LiveControlView getCallback(AuthResultSuccessfulFragment fragment) {
        return fragment.callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (LiveControlView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = R.layout.ccrlsdk_fragment_auth_result_successful;
        View contentView = inflater.inflate(layoutRes, container, false);

        //开始直播按钮
        View openLiveButton = contentView.findViewById(R.id.tv_start_open_live);
        // The listener is attached once the view is inflated, after onCreate has already set
        // callback.
        openLiveButton.setOnClickListener(new AuthResultConfirmListener(this));
        return contentView;
    }


}
