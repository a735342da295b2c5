/*
 * Holds the anti-addiction module's settings: identifiers and the API host filled by init, the
 * channel stub that sets whether channel countdown is enabled, float position values, unreal-name
 * texts and server-driven status flags. init only fills fields that are still empty, so values set
 * earlier win. If setLoginChannelApi runs before init, init keeps that stub. showCountDown,
 * isAASClose and isAASReady derive their answers from these fields.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.aas.channel.ChannelStub;
import com.netease.ntunisdk.aas.channel.ChannelStubFactory;
import com.netease.ntunisdk.aas.wigdet.AasLog;

public class AASConfig {

    /**
     * Default login channel, decoded once from a Base64 literal; setLoginChannel falls back to it,
     * and is3rdLoginChannel reports it as not third-party.
     */
    private final static String defaultLoginChannel = new String(Base64.decode("bmV0ZWFzZQ==", Base64.DEFAULT));

    public static final long UPDATE_FLOAT_TIME_INTERVAL = 3;
    public static final long DOT_TIME_INTERVAL = 10;
    public static final long NETWORK_RETRY_TIME_OUT = 1000 * 120;
    /**
     * Both sleep values evaluate to 10000 (30000 divided by 3).
     */
    public static final long NETWORK_ERROR_SLEEP = 1000 * 30 / 3;
    public static final long NETWORK_FAILED_SLEEP = 1000 * 30 / 3;
    public static final long RESTORE_REAL_NAME_WAIT_FOR_RESULT = 1000;
    public static final long RESTORE_REAL_NAME_WAIT_FOR_ON_PAUSE = 1000;
    public static final long APP_KEEP_LIVE = 60;
    public static final int TOAST_DURATION_TIME = 5000;
    public static final long TOAST_SHOW_AT_TIME = 15 * 60;
    public String skinPath;
    public String gameId;
    public ChannelStub channelStub;
    String udid;
    String apiKey;
    String loginChannel;
    String unRealNameTitle;
    String unRealNameMessage;
    String aasSessionKey;
    String aasUserId;
    int floatXOffset;
    int floatYOffset;
    private boolean channelCountDown = false;
    boolean aasEnabled = true;
    boolean realNameRequired = true;
    int floatXGravity = 0;
    int floatYGravity = 0;
    boolean countDownEnabled = false;
    private String mainApiPrefix;
    /**
     * Starts at 1, so isAASClose stays false until setStatus(0) is called.
     */
    private int status = 1;
    private boolean hasFetchConfig;
    boolean skipRealNameCheck = false;
    boolean loginFlagUnused = false;

    AASConfig() {
    }

    /**
     * Returns origin unless it is null or empty; init uses it so an already populated field is
     * kept and the argument only fills gaps.
     */
    private static String defaultIfEmpty(String origin, String defaultValue) {
        if (TextUtils.isEmpty(origin)) {
            return defaultValue;
        } else {
            return origin;
        }
    }

    /**
     * False for null, empty or the default channel; any other string counts as third-party.
     */
    public static boolean is3rdLoginChannel(String channel) {
        return !TextUtils.isEmpty(channel) &&
                !defaultLoginChannel.equals(channel);
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getFloatXGravity() {
        return floatXGravity;
    }

    public int getFloatXOffset() {
        return floatXOffset;
    }

    public int getFloatYGravity() {
        return floatYGravity;
    }

    public int getFloatYOffset() {
        return floatYOffset;
    }

    public String getGameId() {
        return gameId;
    }

    public void setLoginChannel(String loginChannel) {
        // Empty input, including null, stores the default channel, so loginChannel is never empty
        // afterwards and a later init cannot replace it.
        if (TextUtils.isEmpty(loginChannel)) {
            this.loginChannel = defaultLoginChannel;
        } else {
            this.loginChannel = loginChannel;
        }
    }

    /**
     * Replaces any existing stub and re-reads its enabled flag into channelCountDown.
     */
    public void setLoginChannelApi(ChannelApi api) {
        channelStub = new ChannelStubFactory(api).createStub();
        channelCountDown = channelStub.isEnabled();
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public String getMainApiPrefix() {
        return mainApiPrefix;
    }

    public String getSkinPath() {
        return skinPath;
    }

    public String getUdid() {
        return udid;
    }

    /**
     * 用于参数初始化
     *
     * @param gameId          游戏ID
     * @param apiKey          免实名apiKey
     * @param loginChannel    登录渠道
     * @param udid            设备标识
     * @param mainFullURLHost prefix
     */
    public void init(String gameId, String apiKey, String loginChannel, String udid, String
            mainFullURLHost) {
        // Each field keeps its current value when non-empty; e.g. after setLoginChannel("x"),
        // calling init with loginChannel "y" leaves the channel at "x".
        this.gameId = defaultIfEmpty(this.gameId, gameId);
        this.apiKey = defaultIfEmpty(this.apiKey, apiKey);
        this.loginChannel = defaultIfEmpty(this.loginChannel, loginChannel);
        this.udid = defaultIfEmpty(this.udid, udid);
        this.mainApiPrefix = defaultIfEmpty(this.mainApiPrefix, mainFullURLHost);
        // A stub is created only when setLoginChannelApi has not supplied one, but
        // channelCountDown is always re-read from the stub, overwriting a value set earlier by
        // setAasMode.
        if (this.channelStub == null) {
            channelStub = new ChannelStubFactory().createStub();
        }
        channelCountDown = channelStub.isEnabled();
    }

    /**
     * 是否是第三方登录渠道
     *
     * @return true如果登录渠道为3方else false
     */
    public boolean is3rdLoginChannel() {
        return is3rdLoginChannel(loginChannel);
    }

    /**
     * 防沉迷是否关闭
     *
     * @return 是否关闭, true:防沉迷不开启 false:开启
     */
    public boolean isAASClose() {
        return status == 0;
    }

    /**
     * 是否准备好
     *
     * @return mainApiPrefix 有效且生命周期监听已注册
     */
    public boolean isAASReady() {
        // Needs both a non-empty API prefix and a registered lifecycle tracker.
        return (!TextUtils.isEmpty(mainApiPrefix) && LifecycleTracker.isRegistered());
    }

    public boolean isFloatGravityValid() {
        // Each gravity must lie in 1..3; the default 0 for either makes the pair invalid.
        return floatXGravity > 0 && floatXGravity <= 3 && floatYGravity > 0 && floatYGravity <= 3;
    }

    public boolean isHasFetchConfig() {
        return hasFetchConfig;
    }

    public synchronized void setAasMode(boolean channelCountDownEnable, boolean aasEnable, String
            userId, String sessionKey) {
        // Writes the four mode fields together while holding the instance lock.
        aasEnabled = aasEnable;
        aasUserId = userId;
        channelCountDown = channelCountDownEnable;
        aasSessionKey = sessionKey;
    }

    public void setHasFetchConfig(boolean hasFetchConfig) {
        this.hasFetchConfig = hasFetchConfig;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 是否显示浮标计时
     *
     * @return 是否显示
     */
    public boolean showCountDown() {
        // Requires both the channel flag (from the stub or setAasMode) and countDownEnabled, which
        // starts false.
        return channelCountDown && countDownEnabled;
    }

    public void updateMainHost(String newMainHost) {
        // Empty hosts are ignored, so the previous prefix stays in use.
        if (!TextUtils.isEmpty(newMainHost)) {
            this.mainApiPrefix = newMainHost;
            AasLog.debug("updateMainHost to " + mainApiPrefix);
        }
    }

    public void updateUnRealNameText(String title, String message) {
        // Title and message update independently; an empty value leaves the previous text in
        // place.
        if (!TextUtils.isEmpty(title)) {
            this.unRealNameTitle = title;
        }

        if (!TextUtils.isEmpty(message)) {
            this.unRealNameMessage = message;
        }
    }


}
