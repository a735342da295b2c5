package com.netease.epay.sdk;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * The usual request callback: the result type is the subclass's type argument, and a failure that
 * the subclass does not take is shown as a toast. Password answers go to onUIChanged (wrong, try
 * again) and onLaterDeal (locked), risk answers to onRiskBlock.
 */
public abstract class NetCallback<T> implements INetCallback<T> {
    /** The id the request is tracked under. */
    public String clientRequestId = java.util.UUID.randomUUID().toString();

    @Override
    public void onResponseArrived() {
    }

    @Override
    public T onBodyJson(String body) {
        return null;
    }

    @Override
    public abstract void success(FragmentActivity activity, T result);

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        if (ErrorConstant.PWD_WRONG.contains(response.retcode)) {
            ToastUtil.show(activity, response.retdesc);
            onUIChanged(activity, response);
        } else if (ErrorConstant.PWD_LOCKED.contains(response.retcode)) {
            ToastUtil.show(activity, response.retdesc);
            onLaterDeal(activity, response);
        } else if (ErrorConstant.RISK_BLOCK.contains(response.retcode)) {
            onRiskBlock(activity, response);
        } else {
            ToastUtil.show(activity, response.retdesc);
        }
    }

    /** The password was wrong; the page lets the user try again. */
    public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
    }

    /** The password is locked; the page moves on. */
    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
    }

    /** The server's risk check stopped the request. */
    public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
        ToastUtil.show(activity, response.retdesc);
    }

    /** The type success() takes, read from the nearest concrete type argument of a subclass. */
    public Type targetResponseClass() {
        for (Class<?> cls = getClass(); cls != null && cls != NetCallback.class; cls = cls.getSuperclass()) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(arg instanceof TypeVariable)) {
                    return arg;
                }
            }
        }
        return Object.class;
    }
}
