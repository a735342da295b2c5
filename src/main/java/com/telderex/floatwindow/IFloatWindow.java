package com.telderex.floatwindow;

/**
 * A view floating over an activity at a position in pixels.
 */
public interface IFloatWindow {

    void show();

    void hide();

    void dismiss();

    boolean isShowing();

    int getX();

    int getY();

    void updateX(int x);

    void updateY(int y);
}
