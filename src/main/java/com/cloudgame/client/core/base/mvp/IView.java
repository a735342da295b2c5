package com.cloudgame.client.core.base.mvp;

/**
 * The view side of the MVP pair.
 */
public interface IView {

    void release();

    void showMessage(String message);
}
