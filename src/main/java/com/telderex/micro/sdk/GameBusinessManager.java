/*
 * Builds a GameBusiness whose GameInsideEvent only logs each event. On init it connects that
 * GameBusiness to the shared messenger from YiKeManager, and release releases the messenger. init
 * must be called before the other methods.
 */
package com.telderex.micro.sdk;

import android.content.Context;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeMessenger;
import com.telderex.sdk.api.YiKe;

/**
 * description: 游戏业务管理流程
 */
public class GameBusinessManager {
    private static final String TAG = "GamePlaySDK";

    private YiKe mYiKe;
    private Context mContext;
    private GameBusiness mGameBusiness;
    private YiKeMessenger mYiKeMessenger;
    private GameInsideEvent mGameEvent = new GameInsideEvent() {
        @Override
        public void onLoginRequest() {
            LogUtil.d(TAG, "onLoginRequest");
        }

        @Override
        public void onLoginFail(int errorCode) {
            LogUtil.d(TAG, "onLoginFail errorCode = " + errorCode);
        }

        @Override
        public void onPayRequest() {
            LogUtil.d(TAG, "onPayRequest");
        }
    };

    public GameBusinessManager(Context context) {
        mContext = context;
    }

    public void init() {
        mGameBusiness = new GameBusiness(mContext, mGameEvent);
        mYiKeMessenger = YiKeManager.getYiKeMessenger();
        mGameBusiness.init(mYiKeMessenger);
    }

    public void release() {
        // Setting the field to null after release turns login and payComplete into silent no-ops.
        // A second release then does nothing.
        if (null != mYiKeMessenger) {
            mYiKeMessenger.release();
            mYiKeMessenger = null;
        }
    }

    private void login(String userName, String password) {
        if (null != mYiKeMessenger) {
            mGameBusiness.login(userName, password);
        }
    }

    private void payComplete() {
        if (null != mYiKeMessenger) {
            mGameBusiness.payComplete();
        }
    }
}
