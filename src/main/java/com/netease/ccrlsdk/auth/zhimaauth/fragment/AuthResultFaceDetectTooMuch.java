/*
 * Shows the notice page for too many face-detection attempts. onCreate takes the host activity as
 * callback, and onCreateView inflates the page and gives the return-home button a click listener
 * built on this fragment. That listener can reach the callback through getCallback.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meltefen.FaceDetectClickListener;
import meltefen.LiveControlView;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;

/**
 * 人脸检测次数过多提示页
 */
public class AuthResultFaceDetectTooMuch extends BaseFragment {

    public LiveControlView callback;

    public static LiveControlView getCallback(AuthResultFaceDetectTooMuch fragment) {
        return fragment.callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plain cast, so a host activity that is not a LiveControlView fails with
        // ClassCastException.
        callback = (LiveControlView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = R.layout.ccrlsdk_fragment_auth_result_face_detect_too_much;
        View contentView = inflater.inflate(layoutRes, container, false);
        View returnHomeButton = contentView.findViewById(R.id.tv_auth_return_home);
        returnHomeButton.setOnClickListener(new FaceDetectClickListener(this));

        return contentView;
    }

}
