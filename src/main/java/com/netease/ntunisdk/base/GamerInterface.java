/*
 * SdkBase implements this interface. The instance the game holds is the main channel, and every
 * nt* call is passed on from there to the channels. Results come back through the listeners
 * registered here rather than through return values, so setLoginListener and setExtendFuncListener
 * should be set before ntInit and ntLogin.
 */
package com.netease.ntunisdk.base;

/**
 * What the game, and the channels among themselves, reach through SdkMgr.getInst().
 */
public interface GamerInterface {
    String getPropStr(String key);

    String getPropStr(String key, String defaultValue);

    int getPropInt(String key, int defaultValue);

    void setPropStr(String key, String value);

    void setPropInt(String key, int value);

    boolean hasFeature(String feature);

    void setFeature(String feature, boolean enabled);

    String getChannel();

    String getAppChannel();

    String getPlatform();

    String getUdid();

    String getSDKVersion(String channel);

    boolean hasLogin();

    void setExtendFuncListener(OnExtendFuncListener listener);

    void setLoginListener(OnLoginDoneListener listener);

    void ntInit(OnFinishInitListener listener);

    void ntLogin();

    void ntLogout();

    void ntGuestBind();

    void ntGameLoginSuccess();

    void ntExtendFunc(String json);

    void ntCheckOrder(OrderInfo orderInfo);

    void handleOnResume();

    void handleOnPause();
}
