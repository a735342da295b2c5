/*
 * Exchanges JSON messages with the game through a YiKeMessenger. login sends a type 201 message
 * and payComplete sends a type 202 message. Incoming messages of type 101, 102 and 103 become
 * GameInsideEvent calls. init must run before either send method, because it stores and
 * initializes the messenger they use. Send results are only logged.
 */
package com.telderex.micro.sdk;

import android.content.Context;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeMessenger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 游戏业务管理类
 */
public class GameBusiness {
    private static final String TAG = "BusinessManager";
    private GameInsideEvent mGameEvent;
    private Context mAppContext;
    private YiKeMessenger mYiKeMessenger;

    public GameBusiness(Context context, GameInsideEvent listener) {
        // Stores the application context rather than the given one, and init passes it to the
        // messenger.
        mAppContext = context.getApplicationContext();
        mGameEvent = listener;
    }

    public void init(YiKeMessenger yiKeMessenger) {
        mYiKeMessenger = yiKeMessenger;
        mYiKeMessenger.init(mAppContext, mOnMessageListener);
    }

    // 发送游戏账号登录请求
    public void login(String userName, String password) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", 201);
            msg.put("userName", userName);
            msg.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mYiKeMessenger.sendMessage(msg.toString(), new SendListener() {
            @Override
            public void onResult(boolean isSuccess, String s) {
                LogUtil.d(TAG, "actAccount onResult: success = " + isSuccess);
            }
        });
    }

    // 游戏内部支付完成事件
    public void payComplete() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", 202);
            msg.put("message", "pay success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mYiKeMessenger.sendMessage(msg.toString(), new SendListener() {
            @Override
            public void onResult(boolean success, String message) {
                LogUtil.d(TAG, "ackPay onResult: success = " + success);
            }
        });
    }

    private OnMessageListener mOnMessageListener = new OnMessageListener() {
        @Override
        public void onMessage(String mid, String payload) {
            LogUtil.d(TAG, "onMessage: mid=" + mid + ", payload=" + payload);
            int type = 0;
            JSONObject json = null;

            // A payload that is not valid JSON leaves type at 0, so no branch runs and a null json
            // is never read.
            try {
                json = new JSONObject(payload);
                type = json.optInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (type == 101) {
                // 游戏内部请求登录
                mGameEvent.onLoginRequest();
            } else if (type == 102) {
                // 游戏内部请求支付事件
                mGameEvent.onPayRequest();
            } else if (type == 103) {
                // failCode reads as 0 when the field is absent.
                int errorCode = json.optInt("failCode");
                mGameEvent.onLoginFail(errorCode);
            }
        }
    };
}
