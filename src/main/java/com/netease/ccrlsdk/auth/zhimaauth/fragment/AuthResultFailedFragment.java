/*
 * Shows the verification-failed page with two actions: starting face detection and refilling the
 * form. The host activity is stored as callback in onCreate. Each button gets its own listener
 * built on this fragment, which can read the callback through getCallback.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meltefen.AuthResultFailedClickListener;
import meltefen.AuthResultRetryClickListener;
import meltefen.LiveControlView;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;

/**
 * 实名认证失败页
 */
public class AuthResultFailedFragment extends BaseFragment {


    public LiveControlView callback;

    public static LiveControlView getCallback(AuthResultFailedFragment fragment) {
        return fragment.callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; nothing in this class clears callback, so it holds the activity for the
        // fragment's lifetime.
        callback = (LiveControlView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = R.layout.ccrlsdk_fragment_auth_result_failed;
        View contentView = inflater.inflate(layoutRes, container, false);
        
        View faceDetectStartView = contentView.findViewById(R.id.tv_start_face_detect);
        faceDetectStartView.setOnClickListener(new AuthResultFailedClickListener(this));

        View refillInButton = contentView.findViewById(R.id.tv_refill_in);
        refillInButton.setOnClickListener(new AuthResultRetryClickListener(this));
        return contentView;
    }

}
