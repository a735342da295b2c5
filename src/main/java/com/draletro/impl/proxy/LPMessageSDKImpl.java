/*
 * Adapts the app-facing LPMessageSDK to the plugin's message SDK by reflection. Each call looks up
 * the plugin object for this context and session through DexContext, then invokes the method of
 * the same name through ReflectUtils. The plugin's handler and listener types are loaded by name
 * and implemented with proxies, so plugin callbacks reach the app's own types. Plugin message
 * objects are copied into LPMessageInfo.
 */
package com.draletro.impl.proxy;

import android.content.Context;

import com.draletro.impl.dex.DexContext;
import com.draletro.message.sdk.LPMessageHandler;
import com.draletro.message.sdk.LPMessageInfo;
import com.draletro.message.sdk.LPMessageSDK;
import com.draletro.message.sdk.LPSendListener;
import com.draletro.impl.util.ProxyFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 消息SDK：按名称转发给插件中的消息SDK（需先完成LightPlay初始化）
 */
public final class LPMessageSDKImpl extends LPMessageSDK {

    /**
     * Prefix for the class names of the plugin's own copies of the handler and listener
     * interfaces.
     */
    private static final String PLUGIN_PKG = "com.cloudgame.lpmessage.";

    private final Context context;
    private final String targetSession;

    public LPMessageSDKImpl(Context context, String targetSession) {
        this.context = context;
        this.targetSession = targetSession;
    }

    /**
     * Looked up again on every call rather than cached.
     */
    private Object plugin() {
        return DexContext.getInstance().getMessageSdk(context, targetSession);
    }

    /**
     * Returns null when there is no plugin object or no method with these parameter types.
     */
    private Object call(String name, Class<?>[] types, Object[] args) {
        DexContext loader = DexContext.getInstance();
        return ReflectUtils.callMethod(loader, plugin(), name, types, args);
    }

    /**
     * Copies mid and payload through their getters; a null plugin object gives a null result.
     */
    private static LPMessageInfo toInfo(Object pluginInfo) {
        if (pluginInfo == null) {
            return null;
        }
        LPMessageInfo info = new LPMessageInfo();
        info.setMid((String) ReflectUtils.callMethod(null, pluginInfo, "getMid"));
        info.setPayload((String) ReflectUtils.callMethod(null, pluginInfo, "getPayload"));
        return info;
    }

    @Override
    public String getVersion() {
        return (String) call("getVersion", new Class[0], new Object[0]);
    }

    @Override
    public void lpSetLogEnable(boolean enable) {
        call("lpSetLogEnable", new Class[]{boolean.class}, new Object[]{enable});
    }

    @Override
    public String lpGetConfigInfo() {
        return (String) call("lpGetConfigInfo", new Class[0], new Object[0]);
    }

    @Override
    public boolean lpIsRunningCloud() {
        // Boolean.TRUE.equals turns a null reply into false.
        return Boolean.TRUE.equals(call("lpIsRunningCloud", new Class[0], new Object[0]));
    }

    @Override
    public void lpSetMessageHandler(final LPMessageHandler lpMessageHandler) {
        DexContext loader = DexContext.getInstance();
        // Without a plugin object nothing is installed and the given handler is dropped.
        if (plugin() == null) {
            return;
        }
        // The plugin's method takes its own interface type, so the proxy must implement the class
        // from the plugin loader for the method lookup to match.
        Class<?> handlerClass = loader.loadClass(PLUGIN_PKG + "LPMessageHandler");
        Object handler = Proxy.newProxyInstance(loader.classLoader, new Class[]{handlerClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only onReceiveMessage is forwarded, with its first argument converted; any other
                // callback does nothing and returns null.
                if (lpMessageHandler != null && "onReceiveMessage".equals(method.getName())) {
                    lpMessageHandler.onReceiveMessage(toInfo(args[0]));
                }
                return null;
            }
        });
        call("lpSetMessageHandler", new Class[]{handlerClass}, new Object[]{handler});
    }

    @Override
    public LPMessageInfo lpSendMessage(String msg, LPSendListener lpSendListener) {
        DexContext loader = DexContext.getInstance();
        // Without a plugin object no message is sent and null is returned.
        if (plugin() == null) {
            return null;
        }
        Class<?> listenerClass = loader.loadClass(PLUGIN_PKG + "LPSendListener");
        Object listener = ProxyFactory.createProxy(loader.classLoader, listenerClass, lpSendListener);
        return toInfo(call("lpSendMessage", new Class[]{String.class, listenerClass}, new Object[]{msg, listener}));
    }

    @Override
    public void lpDisconnect() {
        call("lpDisconnect", new Class[0], new Object[0]);
    }
}
