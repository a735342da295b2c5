/*
 * Base activity for MVP screens that keeps the window fullscreen and immersive, installs the skin
 * inflater factory, and drives subclass hooks in a fixed order: layout, presenter creation and
 * attach, intent extras, initData, then initView. A launch brought to the front while a cloud game
 * exists finishes at once instead. On destroy, release runs before the presenter is detached and
 * dropped, and fonts are held at the default scale as in MicroApp.
 */
package com.valtetor.cloud.game.base;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.LayoutInflaterCompat;


import com.cloudgame.client.core.base.mvp.BasePresenter;
import com.cloudgame.client.core.base.mvp.IView;
import com.cloudgame.client.core.util.SkinFactory;
import com.valtetor.cloud.game.MicroApp;

/**
 * @Description 抽象Activity基类，MVP抽象基类
 */
public abstract class BaseActivity<P extends BasePresenter> extends Activity implements IView {

    public P presenter;

    public static void hideSystemUiOf(final BaseActivity activity) {
        activity.hideSystemUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen, the inflater factory and system-UI hiding all happen before super.onCreate;
        // the factory in particular has to be set before anything is inflated, since a
        // LayoutInflater accepts a factory only once.
        ScreenUtils.setFullScreen(this);
        // 换肤框架实现
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), new SkinFactory());
        hideSystemUi();
        // Whenever the system bars change visibility, for example after a user swipe, they are
        // hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        hideSystemUiOf(BaseActivity.this);
                    }
                }
        );

        super.onCreate(savedInstanceState);

        // Only when the intent brings an existing task to the front and the cloud game is already
        // created does the activity finish, without setting a layout or presenter.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (MicroApp.getInstance().isCloudGameCreated()) {
                LogUtils.dTag("BaseActivity", "--重复调用onCreate");
                this.finish();
                return;
            }
        }

        setContentView(getLayoutId());
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }

        // 通过getIntentExtra读取页面传入数据
        Bundle extras = getIntent().getExtras();
        // With no extras, readIntentExtras is not called at all, so subclasses must not rely on it
        // running.
        if (extras != null) {
            readIntentExtras(extras);
        }

        initData();
        initView();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.setToDefaults(); //设置默认
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the system bars again on resume, only when the status bar is visible.
        if (BarUtils.isStatusBarVisible(this)) {
            hideSystemUi();
        }
    }

    public final void hideSystemUi() {
        int uiFlags = 0;
        // IMMERSIVE_STICKY lets the bars appear briefly on swipe and hide again; the LAYOUT flags
        // keep content laid out as if the bars were absent.
        uiFlags = uiFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView();

    public abstract P createPresenter();

    /*
    * 通过getIntent().getExtras()读取页面传入数据
    * */
    public abstract void readIntentExtras(Bundle extras);

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();

        // The null check covers subclasses whose createPresenter returns null.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void showMessage(final String message) {
        // 提示语为空，跳过
        if (StringUtils.isEmpty(message)) {
            return;
        }
        ToastUtils.showShort(message);
    }

}
