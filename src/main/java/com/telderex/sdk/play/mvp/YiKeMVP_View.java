/*
 * Creates the LightPlayView inside a caller's container and hands it to the presenter.
 */
package com.telderex.sdk.play.mvp;

import android.content.Context;
import android.view.ViewGroup;

import com.draletro.play.sdk.LightPlayView;

public class YiKeMVP_View implements YiKeMVP_Contract.View {
    private static final String TAG = "MCView";
    private YiKeMVP_Contract.Presenter mPresenter;
    private LightPlayView mRenderView;

    @Override
    public void setPresenter(YiKeMVP_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setRenderTarget(ViewGroup gameRenderContainer) {
        if (gameRenderContainer != null) {
            Context context = gameRenderContainer.getContext();
            mRenderView = new LightPlayView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            gameRenderContainer.addView(mRenderView, lp);
            mPresenter.setRenderTarget(mRenderView);
        } else {
            mPresenter.setRenderTarget(null);
            mRenderView = null;
        }
    }

    @Override
    public LightPlayView getRenderView() {
        return mRenderView;
    }
}
