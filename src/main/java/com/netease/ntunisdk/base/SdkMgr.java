package com.netease.ntunisdk.base;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

/**
 * Loads the channels and gives the game its entry, getInst(). The plugin channels are the classes
 * named in the string array unisdk_channels (a class the build lacks is skipped); the asset
 * ntunisdk_config, when there, gives the first props.
 */
public final class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";

    static SdkBase main;
    static final List<SdkBase> plugins = new ArrayList<SdkBase>();
    static volatile boolean loggedIn;
    static OnExtendFuncListener extendFuncListener;
    static OnLoginDoneListener loginListener;
    static OnOrderCheckListener webOrderListener;
    private static final List<SdkBase> pendingLoginPlugins = new ArrayList<SdkBase>();

    private SdkMgr() {
    }

    public static GamerInterface getInst() {
        return main;
    }

    public static synchronized void init(Context context) {
        plugins.clear();
        loggedIn = false;
        main = new MainChannel(context);
        int arrayId = ResUtils.getResId(context, "unisdk_channels", "array");
        String[] names = arrayId == 0 ? new String[0] : context.getResources().getStringArray(arrayId);
        for (String name : names) {
            try {
                plugins.add((SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(context));
            } catch (Throwable t) {
                UniSdkUtils.w(TAG, "skip channel " + name + ": " + t);
            }
        }
        JSONObject config = readConfig(context);
        if (config != null) {
            for (java.util.Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                main.setPropStr(key, config.optString(key));
            }
            for (SdkBase channel : plugins) {
                channel.doSepcialConfigVal(config);
            }
        }
    }

    private static JSONObject readConfig(Context context) {
        try {
            InputStream in = context.getAssets().open("ntunisdk_config");
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The main channel and the plugin channels, which the game's activity hands its lifecycle. */
    public static SdkBase[] all() {
        List<SdkBase> list = new ArrayList<SdkBase>();
        if (main != null) {
            list.add(main);
        }
        list.addAll(plugins);
        return list.toArray(new SdkBase[0]);
    }

    /** Login plugins (prop LOGIN_PLUGIN_PRIORITY, highest first) see the login before the game. */
    static synchronized void startLoginPlugins(int code) {
        pendingLoginPlugins.clear();
        for (SdkBase channel : plugins) {
            if (channel.getPropInt("LOGIN_PLUGIN_PRIORITY", 0) > 0) {
                pendingLoginPlugins.add(channel);
            }
        }
        Collections.sort(pendingLoginPlugins, new Comparator<SdkBase>() {
            @Override
            public int compare(SdkBase a, SdkBase b) {
                return b.getPropInt("LOGIN_PLUGIN_PRIORITY", 0) - a.getPropInt("LOGIN_PLUGIN_PRIORITY", 0);
            }
        });
        nextLoginPlugin(code);
    }

    static void nextLoginPlugin(int code) {
        SdkBase next = null;
        synchronized (SdkMgr.class) {
            if (!pendingLoginPlugins.isEmpty()) {
                next = pendingLoginPlugins.remove(0);
            }
        }
        if (next != null) {
            next.extendFunc("{\"methodId\":\"loginPlugin\",\"loginDoneCode\":" + code + "}");
            return;
        }
        loggedIn = code == 0;
        OnLoginDoneListener listener = loginListener;
        if (listener != null) {
            listener.loginDone(code);
        }
    }

    /**
     * The main channel of this build: no login service of its own, the account the props hold
     * (UIN) is the login. Of the extendFunc calls that reach it, those the plugin channels send
     * for the game go on to it; the game's own calls end here.
     */
    private static final class MainChannel extends SdkBase {
        /**
         * What the channels send the game through ntExtendFunc: a real-name check's result, and
         * the real-name and tip dialogs the game shows.
         */
        private static final List<String> TO_GAME = Arrays.asList("checkRealnameWithSnCallback",
                "showRealnameDialog", "refillRealName", "showTipDialog");

        MainChannel(Context context) {
            super(context);
        }

        @Override
        public void init(OnFinishInitListener listener) {
            listener.finishInit(0);
        }

        @Override
        public void login() {
            loginDone(TextUtils.isEmpty(getPropStr("UIN")) ? 1 : 0);
        }

        @Override
        public void logout() {
            logoutDone(0);
        }

        @Override
        public void openManager() {
        }

        @Override
        public String getLoginUid() {
            return getPropStr("UIN");
        }

        @Override
        public String getLoginSession() {
            return getPropStr("SESSION");
        }

        @Override
        public String getChannel() {
            return getPropStr("LOGIN_CHANNEL");
        }

        @Override
        public void checkOrder(OrderInfo orderInfo) {
            UniSdkUtils.d(TAG, "checkOrder: no pay channel, order " + orderInfo.getProductId() + " stays unpaid");
            orderInfo.setOrderStatus(3);
            orderInfo.setOrderErrReason("no pay channel");
            OnOrderCheckListener listener = webOrderListener;
            if (orderInfo.isWebPayment() && listener != null) {
                listener.orderCheckDone(orderInfo);
            }
        }

        @Override
        public void upLoadUserInfo() {
        }

        @Override
        public String getSDKVersion() {
            return "";
        }

        @Override
        public void extendFunc(String json) {
            try {
                if (TO_GAME.contains(new JSONObject(json).optString("methodId"))) {
                    extendFuncCall(json);
                }
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "extendFunc: not JSON: " + json);
            }
        }
    }
}
