package com.cloudgame.client.core.base.mvp;

/**
 * The presenter side of the MVP pair; holds its view while attached.
 */
public abstract class BasePresenter<V extends IView> {

    protected V view;

    @SuppressWarnings("unchecked")
    public void attachView(IView view) {
        this.view = (V) view;
    }

    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
