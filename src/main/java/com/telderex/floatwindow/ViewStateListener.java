package com.telderex.floatwindow;

/**
 * Tells what happens to a floating view: moves, shows, hides and its slide animation.
 */
public interface ViewStateListener {

    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
