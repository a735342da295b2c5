/*
 * Shows a loading spinner as a full-screen dialog. The view tree is built in code rather than
 * inflated: a tinted, full-size FrameLayout with a ProgressBar centered inside it. The inflater
 * and container arguments go unused.
 */
package com.netease.cc.common.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import meltefen.ResourceHelper;

import com.netease.ccrecordlivesdk.R;

public class ProgressDialog extends FullScreenDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() is non-null while the fragment is attached, which holds during
        // onCreateView.
        FrameLayout linear = new FrameLayout(getActivity());
        linear.setBackgroundColor(ResourceHelper.getColor(R.color.color_10p_000000));
        linear.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        ProgressBar view = new ProgressBar(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        // Wrap-content size plus center gravity keeps the spinner at its natural size in the
        // middle of the tinted overlay.
        params.gravity = Gravity.CENTER;
        linear.addView(view,params);
        return linear;
    }
}
