/*
 * Declares the gamepad operations a caller uses. They cover showing, hiding and destroying the
 * gamepad, the soft and TV keyboards, key-label display, virtual-controller alpha and type, mouse
 * mode, enablement and sensitivity, and two debug hooks. GamePadServiceImpl implements each one by
 * forwarding to a dynamically loaded service, and returns defaults when that service is absent.
 */
package com.draletro.play.gamepad;

import android.content.res.Resources;
import android.view.View;

import java.util.List;

/**
 * In the implementation, both showGamePad overloads route to loadControllerInfoAndDisplay. Only
 * the most recently passed finish listener is notified when the gamepad finishes, and onDestroy
 * drops it.
 */
public interface IGamePadService {

    /**
     * 设置触摸回调
     */
    void setOnTouchCallback(View.OnTouchListener touchListener);

    /**
     * 销毁gamePad
     */
    void onDestroy();

    /**
     * 隐藏gamePad
     */
    void hideGamePad();

    /**
     * 打开gamePad
     */
    void loadControllerInfoAndDisplay();

    /**
     * 打开gamePad,传入回调
     */
    void loadControllerInfoAndDisplay(final OnGamePadFinishListener listener);

    /**
     * 打开gamePad
     */
    @Deprecated
    void showGamePad();

    /**
     * 打开gamePad,传入回调
     */
    @Deprecated
    void showGamePad(OnGamePadFinishListener listener);

    /**
     * gamePad是否已隐藏
     */
    boolean isHideGamePad();


    /**
     * 打开键盘
     */
    void showKeyboard();

    /**
     * 关闭键盘
     */
    void hideKeyboard();

    /**
     * 是否显示键盘
     */
    boolean isKeyboardShowing();

    /**
     * 进入手柄键位编辑
     */
    void startEditHandleMode();

    /**
     * 获取手柄透明度
     */
    int getVirtualControlAlpha();

    /**
     * 设置手柄透明度
     */
    void setVirtualControlAlpha(int alpha);

    /**
     * 设置是否展示键位注释
     */
    void toggleDesc(boolean isShowDesc);

    /**
     * 是否展示键位注释
     */
    boolean isDescShow();

    /**
     * 展示键位注释
     */
    void showNameDesc(boolean show);

    /**
     * 显示输入文字
     */
    void showInputText();

    /**
     * TV键盘显示
     */
    void showTvKeyboard();

    /**
     * TV键盘隐藏
     */
    void hideTvKeyboard();

    /**
     * 设置资源
     */
    void setResource(Resources resources, String packageName);

    /**
     * 获取支持的控制器配置类型
     */
    List<ProvideVirtualControlEntity> getSupportMode();

    /**
     * 获取当前控制器
     */
    ProvideVirtualControlEntity getCurrentVirtualType();

    /**
     * 设置当前控制器
     */
    void setVirtualControlType(ProvideVirtualControlEntity entity);

    /**
     * 获取鼠标类型
     */
    int getMouseMode();

    /**
     * 设置鼠标类型
     */
    void setMouseMode(int mode);

    /**
     * 是否开启鼠标，true是开启
     */
    boolean isMouseEnable();


    /**
     * 设置是否开启鼠标，true是开启
     */
    void setMouseEnable(boolean mouseEnable);

    /**
     * 获取鼠标灵敏度值
     *
     * @return 灵敏度
     */
    int getMouseSensitivity();

    /**
     * 设置鼠标灵敏度值
     */
    void setMouseSensitivity(int sensitivity);

    /**
     * 仅用于测试
     */
    Object debug_get(String id);

    /**
     * 仅用于测试
     */
    void debug_set(String substituteImage, Object arg1, Object arg2, Object arg3, Object arg4);
}
