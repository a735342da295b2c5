/*
 * Connects the host SDK manager to the anti-addiction service. init calls initAas, which reads
 * game and channel properties and registers a real-name dialog hook and an AASCallback with the
 * AntiAddiction singleton. Game requests arrive in extendFunc as JSON strings dispatched by
 * methodId. Service events go back to the game as JSON through extendFuncCall or ntExtendFunc. Two
 * fields carry state between calls: mCurrentCheckJson holds the pending real-name check from
 * checkRealnameWithSn until a result is reported, and hasShowRealnameDialog allows one outstanding
 * dialog request, guarded by the instance lock. Role enter and real-name checks first run
 * updateAasConfig, so the service gets the current host, feature flags and channel.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.aas.AASCallback;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.RealNameDialog;
import com.netease.ntunisdk.aas.hw.GetPlayerDurationCallback;
import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.utils.ChannelAASUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkChannelAAS extends SdkBase {
    /**
     * Returned by getChannel as this channel's identifier.
     */
    public static final String CHANNEL = "channel_aas";
    public static final String TAG = "UniSDK SdkChannelAAS";
    /**
     * Returned by getSDKVersion, and through it by getUniSDKVersion.
     */
    public static final String CHANNEL_VERSION = "1.7.1";
    private static final String CHECK_REALNAME = "checkRealname";

    private static final String PLATFORM_AD = "ad";
    /**
     * Feature names read by updateRealNameDialogStatus on every config refresh and passed on to
     * the service.
     */
    private static final String MODE_HAS_REALNAME_NOTIFY_TO_AAS = "MODE_HAS_REALNAME_NOTIFY_TO_AAS";
    private static final String MODE_HAS_REFILL_REALNAME_DIALOG = "MODE_HAS_REFILL_REALNAME_DIALOG";

    /**
     * Groups the codes sent as result.code in checkRealnameWithSnCallback; onCheckResult maps
     * isSuccess true to 0 and false to -1.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface RealnameCheckResult {
        int STATUS_FAIL = -1;
        int STATUS_SUCCESS = 0;
    }


    // gas3 url
    private String mGas3Url = "";

    /**
     * Read only by unisdkChannelAASGetPlayerExtraInfo; while null, player info replies from the
     * game are just logged.
     */
    private GetPlayerDurationCallback mGetPlayerDurationCallback;
    /**
     * Request of the real-name check in progress; non-null means a check is pending.
     * checkRealnameWithSnCallback clears it, and onCheckResult and checkRealnameStatus drop
     * results while it is null.
     */
    private JSONObject mCurrentCheckJson;
    /**
     * Refreshed from the manager's features by updateRealNameDialogStatus; gates
     * showRealNameDialog and the resume handling in sdkOnResume.
     */
    private boolean mHasFeatureRealnameDialog = false;
    /**
     * Refreshed together with mHasFeatureRealnameDialog; refillRealName does nothing while it is
     * false.
     */
    private boolean mHasFeatureRefillRealname = false;
    /**
     * Set when a show-dialog request is sent to the game and cleared by whichever runs first: the
     * delayed resume task or the game's unisdkChannelAAS reply. It is volatile for the unlocked
     * read in sdkOnResume, and read and reset under the instance lock elsewhere.
     */
    private volatile boolean hasShowRealnameDialog = false;

    /**
     * Marks this SDK as a second channel without payment and turns on the checkRealname feature
     * for callers that query it.
     */
    public SdkChannelAAS(Context context) {
        super(context);

        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
        setFeature("checkRealname", true);
    }

    /**
     * 这里可以用于渠道aas初始化
     */
    private void initAas() {
        UniSdkUtils.d(TAG, "initAas");
        final String propGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        final String propApiKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        // Cached so that updateAasMainHost later pushes the gas3 host only when the property has
        // changed.
        this.mGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        final String udid = SdkMgr.getInst().getUdid();
        final String loginChannel = SdkMgr.getInst().getChannel();
        String sdkVersion = SdkMgr.getInst().getSDKVersion(loginChannel);
        final String appChannel = SdkMgr.getInst().getAppChannel();
        UniSdkUtils.d(TAG, String.format("initAAS gameId:%s, mainHost:%s, loginChannel: %s, appChannel: %s, sdkVersion: %s", propGameId, mGas3Url,loginChannel, appChannel, sdkVersion));

        // A missing key is only logged; initialization goes on with the empty value.
        if (TextUtils.isEmpty(propApiKey)){
            UniSdkUtils.e(TAG, "apiKey empty");
        }
        initAAS(propGameId, propApiKey, loginChannel, appChannel, udid, mGas3Url, sdkVersion);
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");
        super.sdkOnResume();
        // Acts only when the dialog feature is on and a dialog request is still outstanding,
        // meaning the game has not yet answered through unisdkChannelAAS.
        if (mHasFeatureRealnameDialog && hasShowRealnameDialog) {
            //由于dialog的resume和gameview的resume进入的时机不确定， 这里先做延迟执行
            UniSdkUtils.d(TAG, "postDelayed unisdkChannelAAS");
            // Runs on the main thread 500 ms later, so the dialog and the game view have both
            // resumed before the status is refreshed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checking the flag again under the lock means only one of this task and
                    // extendFunc's unisdkChannelAAS branch consumes it; the other finds it false
                    // and does nothing.
                    synchronized (SdkChannelAAS.this) {
                        if (hasShowRealnameDialog) {
                            setHasShowRealnameDialog(false);
                            UniSdkUtils.d(TAG, "handleOnResume unisdkChannelAAS");
                            // An empty object gives isChecking false, so this becomes
                            // updateRealnameStatus with defaults: sdkUid from UIN, the manager's
                            // platform, and hasRealNameSet false.
                            unisdkChannelAAS(new JSONObject());
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // initAas runs synchronously; the listener is then always told 0, even when the key was
        // empty.
        initAas();

        //return code
        listener.finishInit(0);
    }

    /**
     * Plain write to the volatile flag without taking the lock; callers that need check-and-reset
     * do it inside a synchronized block.
     */
    public void setHasShowRealnameDialog(boolean showing) {
        UniSdkUtils.d(TAG, "setHasShowRealnameDialog, showing = " + showing);
        hasShowRealnameDialog = showing;
    }

    @Override
    public String getLoginSession() {
        // Until login the string "not_login" stands in for the session; getLoginUid returns an
        // empty string instead.
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        // 这个没啥必要实现，直接获取给客户端现有的。
        if(hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    protected void gameLoginSuccess() {
        UniSdkUtils.d(TAG, "gameLoginSuccess");
        // Does nothing unless client-side role entry is enabled; the same gate guards roleEnter,
        // roleQuit and several extendFunc branches.
        if (!ChannelAASUtils.shouldClientEnter()) {
            return;
        }
        // Refreshes host, dialog flags and channel before roleEnter, so the service sees
        // properties the game set after init.
        updateAasConfig();
        final String clientLoginSn = SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN");
        // Without CLIENT_LOGIN_SN no roleEnter is sent at all; the only effect is the log line.
        if (TextUtils.isEmpty(clientLoginSn)) {
            UniSdkUtils.d(TAG, "clientLoginSn empty，如果需要使用防沉迷，必须使用1.4.6或以上版本的母包");
        } else {
            // Missing aid and host id go to the service as 0.
            final int aid = SdkMgr.getInst().getPropInt("USERINFO_AID", 0);
            final String sdkUid = SdkMgr.getInst().getPropStr("UIN");
            final String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
            final int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
            final String platform = SdkMgr.getInst().getPlatform();
            final String username = SdkMgr.getInst().getPropStr("FULL_UIN");
            UniSdkUtils.d(TAG, String.format(Locale.CHINA, "roleEnter clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s", clientLoginSn, aid, sdkUid, roleId, hostId, username));
            // Becomes the client log extras
            // {"step":"client_enter_start","func":"SdkChannelAAS.gameLoginSuccess"} through the
            // pairing in saveClientLog.
            saveClientLog("step", "client_enter_start", "func", "SdkChannelAAS.gameLoginSuccess");
            AntiAddiction.getInstance().roleEnter(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
        }
    }



    @Override
    public void login() {
    }


    /**
     * 当游戏设置了gas3的地址时，通知gsdk
     */
    public void updateAasMainHost() {
        // An empty property keeps the current host. The comparison ignores case, so a cached "ABC"
        // and a property "abc" push nothing.
        String propGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL", "");
        if (TextUtils.isEmpty(propGas3Url)) {
            UniSdkUtils.d(TAG, "updateAasMainHost propGas3Url empty");
            return;
        }

        if (!propGas3Url.equalsIgnoreCase(mGas3Url)) {
            mGas3Url = propGas3Url;
            UniSdkUtils.d(TAG, "updateAasMainHost:" + mGas3Url);
            // Calls the String overload, which forwards to the service without comparing.
            updateAasMainHost(mGas3Url);
        }
    }

    @Override
    public void logout() { }

    @Override
    public void extendFunc(String msg) {
        // Parses the game's JSON and dispatches on methodId, ignoring case; unknown ids do
        // nothing, and malformed JSON is only logged.
        final String funcStr = "extendFunc:";
        try {
            UniSdkUtils.d(TAG, funcStr + msg);
            JSONObject json = new JSONObject(msg);
            String methodId = json.optString("methodId");
            if ("showAasTimeoutAlert".equalsIgnoreCase(methodId)) {
                // Timeout alert, roleEnter, roleQuit and the two unisdkChannelAAS role branches
                // need shouldClientEnter. The countdown, left-time and auto-alert branches run
                // without it.
                if (!ChannelAASUtils.shouldClientEnter()) {
                    return;
                }
                showAasTimeoutAlert(json);
            } else if ("roleEnter".equalsIgnoreCase(methodId)) {
                if (!ChannelAASUtils.shouldClientEnter()) {
                    return;
                }
                roleEnter(json);
            } else if ("roleQuit".equalsIgnoreCase(methodId)) {
                if (!ChannelAASUtils.shouldClientEnter()) {
                    return;
                }
                roleQuit(json);
            } else if ("disableAutoTimeoutAlert".equalsIgnoreCase(methodId)) {
                disableAutoTimeoutAlert(json);
            } else if ("updateAasCountdownPosition".equalsIgnoreCase(methodId)) {
                updateAasCountdownPosition(json);
            } else if ("queryAASLeftTime".equalsIgnoreCase(methodId)) {
                queryAASLeftTime(json);
            } else if ("checkRealnameWithSn".equalsIgnoreCase(methodId)) {
                saveClientLog("step", "check_enter_start", "func", "extendFunc");
                // When check entry is off, the game is told success (code 0) at once, so it does
                // not wait for a real-name check.
                if (ChannelAASUtils.shouldCheckEnter()) {
                    checkRealnameWithSn(json);
                } else {
                    checkRealnameWithSnCallback(RealnameCheckResult.STATUS_SUCCESS);
                }
            } else if ("updateRealnameStatus".equalsIgnoreCase(methodId)) {
                updateRealnameStatus(json);
            } else if ("unisdkChannelAAS".equalsIgnoreCase(methodId)) {
                String sourceMethodId = json.optString("sourceMethodId");
                // Replies that do not come from a dialog this class requested are handled at once;
                // replies to showRealnameDialog must consume hasShowRealnameDialog, which drops
                // duplicates caused by pause and resume.
                if (!"showRealnameDialog".equals(sourceMethodId)) { //来自游戏的回调，直接响应
                    unisdkChannelAAS(json);
                } else {
                    synchronized (SdkChannelAAS.this) {
                        if (hasShowRealnameDialog) { //来自sdk的回调，可能是pause/resume, 加一道防止重复
                            setHasShowRealnameDialog(false);
                            UniSdkUtils.d(TAG, "extendFunc unisdkChannelAAS");
                            unisdkChannelAAS(json);
                        }
                    }
                }
            } else if ("unisdkChannelAASRoleQuit".equalsIgnoreCase(methodId)) {
                if (!ChannelAASUtils.shouldClientEnter()) {
                    return;
                }
                // A missing code defaults to -1, so no quit is sent; only 12, 0, 3 and 2 end the
                // role session.
                int code = json.optInt("code", -1);
                UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit, code = " + code);
                if (code == 12 || code == 0 || code == 3 || code == 2) {
                    roleQuit(json);
                }
            } else if ("unisdkChannelAASGetPlayerExtraInfo".equalsIgnoreCase(methodId)) {
                if (!ChannelAASUtils.shouldClientEnter()) {
                    return;
                }
                unisdkChannelAASGetPlayerExtraInfo(json);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    @Override
    public void upLoadUserInfo() {

    }


    /**
     * 手动更新实名认证信息
     * @param json
     */
    @SuppressWarnings("unused")
    public void updateRealnameStatus(JSONObject json) {
        // Unlike checkRealnameWithSn, this path is gated by shouldClientEnter, including when
        // unisdkChannelAAS calls it.
        if (!ChannelAASUtils.shouldClientEnter()) {
            return;
        }

        UniSdkUtils.d(TAG, "call updateRealnameStatus:" + json.toString());
        // Fields missing from the JSON fall back to the current UIN and platform;
        // isFromRealnameVerify defaults to true.
        final String sdkUid = json.optString("sdkUid", SdkMgr.getInst().getPropStr("UIN"));
        final String platform = json.optString("platform", SdkMgr.getInst().getPlatform());
        final boolean isFromRealnameVerify = json.optBoolean("isFromRealnameVerify", true);
        final boolean isForceRealName = json.optBoolean("isForceRealName");
        // Either flag counts: {"result":1} with no hasRealNameSet gives true, and
        // {"hasRealNameSet":false,"result":0} gives false.
        final boolean hasRealNameSet = json.optBoolean("hasRealNameSet")
                || json.optInt("result", 0) != 0;
        final String username = SdkMgr.getInst().getPropStr("FULL_UIN");
        AntiAddiction.getInstance().updateRealnameStatus(sdkUid, platform, username,
                isFromRealnameVerify, isForceRealName, true, hasRealNameSet, -1);
    }

    /**
     * AAS触发实名认证
     * @param json
     */
    public void checkRealnameWithSn(JSONObject json) {
        // Kept so onCheckResult can rerun the same request when asked to check again, and so
        // checkRealnameStatus can reuse its username.
        mCurrentCheckJson = json;
        // Missing numeric fields become 0 and missing strings become empty; only username has a
        // fallback, FULL_UIN.
        final int aid = json.optInt("aid");
        final int hostId = json.optInt("hostId");
        final String clientLoginSn = json.optString("clientLoginSn");
        final String platform = json.optString("platform");
        final String sdkUid = json.optString("sdkUid");
        final String roleId = json.optString("roleId");
        final String username = json.optString("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
        updateAasConfig();
        AntiAddiction.getInstance().checkRealnameWithSn(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
    }

    private void updateRealNameDialogStatus() {
        // Reads all three features fresh on each call, so the game can change them at runtime
        // before a role enter or check.
        mHasFeatureRealnameDialog = SdkMgr.getInst().hasFeature("FEATURE_HAS_REALNAME_DIALOG");
        boolean hasRealNameModeToAAS = SdkMgr.getInst().hasFeature(MODE_HAS_REALNAME_NOTIFY_TO_AAS);
        mHasFeatureRefillRealname = SdkMgr.getInst().hasFeature(MODE_HAS_REFILL_REALNAME_DIALOG);
        AntiAddiction.getInstance().setRealNameDialogStatus(
                mHasFeatureRealnameDialog, hasRealNameModeToAAS, mHasFeatureRefillRealname);
    }

    /**
     * 用来通知实名结果
     */
    private void checkRealnameWithSnCallback(@RealnameCheckResult int code) {
        // Cleared before reporting, so results that arrive later are ignored until the next
        // checkRealnameWithSn.
        mCurrentCheckJson = null;
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "checkRealnameWithSnCallback");
            JSONObject result = new JSONObject();
            result.put("code", code);
            json.put("result", result);
            UniSdkUtils.d(TAG, "checkRealnameWithSnCallback:" + json.toString());
            // Sends {"methodId":"checkRealnameWithSnCallback","result":{"code":0}} for success, or
            // code -1 for failure, through ntExtendFunc.
            SdkMgr.getInst().ntExtendFunc(json.toString());
            saveClientLog("step", "check_enter_done", "func", "checkRealnameWithSnCallback", "raw_code", String.valueOf(code));
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "checkRealnameWithSnCallback exception:" + e.getMessage());
        }
    }

    public void initAAS(String gameId, String apiKey, String loginChannel, String appChannel, String udid, String mainHost, String sdkVersion) {

        // A non-empty key is written to the log as "***".
        UniSdkUtils.d(TAG, String.format("initAAS: %s, %s, %s, %s, %s", gameId, TextUtils.isEmpty(apiKey) ? "" : "***", loginChannel, udid, mainHost));

        // The service calls this hook when it wants real-name entry; outerMsg is not used, and the
        // return value says whether a request reached the game.
        AntiAddiction.getInstance().setRealNameDialog(new RealNameDialog() {
            @Override
            public boolean showRealName(boolean isChecking, boolean isForceRealName, String outerMsg) {
                return showRealNameDialog(isChecking, isForceRealName);
            }
        });

        UniSdkUtils.d(TAG, "main channel:" + SdkMgr.getInst().getChannel());
        // 优先使用自身的SKIN_TYPE，为空时取主渠道的
        String skin = getPropStr("SKIN_TYPE");
        if (TextUtils.isEmpty(skin)) {
            skin = SdkMgr.getInst().getPropStr("SKIN_TYPE");
        }
        AntiAddiction.getInstance().setSkinPath(skin);

        // myCtx is cast to Activity, so the context given to the constructor must be an Activity
        // or a ClassCastException is thrown here.
        AntiAddiction.getInstance().init((Activity) myCtx, gameId, apiKey, loginChannel, appChannel, udid, mainHost, sdkVersion, new AASCallback() {
            @Override
            public void onTimeOut() {
                // 将超时通知给客户端
                UniSdkUtils.d(TAG, "onReachAASTimeout");
                JSONObject json = new JSONObject();
                try {
                    // If put fails, an empty JSON object is still forwarded to the game.
                    json.put("methodId", "didReachAasTimeout");
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "onReachAASTimeout exception:" + e.getMessage());
                }
                extendFuncCall(json.toString());
            }

            @Override
            public void onLogout() {
                //当需要退出或登出时，在客户端执行登出
                UniSdkUtils.d(TAG, "onLogout");
                // Logout runs first, then the game is told to leave its game screen.
                callbackLogoutDone();
                callbackOnAasExitGame();
            }

            @Override
            public void onError(int errorCode, String msg) {
                //出现错误，打印log查看问题
                UniSdkUtils.d(TAG, String.format(Locale.CHINA, "AAS Error: %d, %s", errorCode, msg));
            }

            @Override
            public void onCheckResult(boolean isSuccess, boolean needCheckAgain) {
                UniSdkUtils.d(TAG, "onCheckResult:" + isSuccess + " " + needCheckAgain);
                // Results with no pending check are dropped, for example those arriving after
                // checkRealnameWithSnCallback already answered.
                if (mCurrentCheckJson == null) {
                    UniSdkUtils.d(TAG, "mCurrentCheckJson is null, onCheckResult ignore");
                    return;
                }

                int code = isSuccess ? RealnameCheckResult.STATUS_SUCCESS : RealnameCheckResult.STATUS_FAIL;

                // A retry reuses the saved request and leaves mCurrentCheckJson set; otherwise the
                // code is reported and the pending check cleared.
                if (needCheckAgain) {
                    checkRealnameWithSn(mCurrentCheckJson);
                } else {
                    checkRealnameWithSnCallback(code);
                }
            }

            @Override
            public void onAASLeftTime(boolean isUnderAAS, long leftTime) {
                UniSdkUtils.d(TAG, "onAASLeftTime, needAAS:" + isUnderAAS + ", leftTimeSeconds:" + leftTime);
                // The guest-bind prompt is considered only when the player is under anti-addiction
                // with no time left, and both features must be on.
                if (isUnderAAS && leftTime <=0 ) { // 自动游客账号弹框
                    boolean autoGuestBindSwitch = SdkMgr.getInst().hasFeature("INNER_MODE_AAS_AUTO_GUESTBIND");
                    boolean hasNgsGuestLog = SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
                    UniSdkUtils.d(TAG,"autoGuestBind:"+autoGuestBindSwitch+",hasGuestLogined:"+hasNgsGuestLog );
                    if (autoGuestBindSwitch && hasNgsGuestLog) {
                        String guestBindPromptTitle = myCtx.getResources().
                                getString(ResUtils.getResId(myCtx,"unisdk_alert_dialog_tips","string"));
                        String guestBindPromptMsg = "亲爱的玩家，非常抱歉，当前帐号已经到达时间限制，为了正常的游戏体验，请完成帐号绑定！";
                        String guestBindPromptPositive = myCtx.getResources().
                                getString(ResUtils.getResId(myCtx,"unisdk_alert_dialog_positive","string"));
                        Alerter.showDialog(myCtx, guestBindPromptTitle, guestBindPromptMsg, guestBindPromptPositive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UniSdkUtils.d(TAG, "ntGuestBind and logout");
                                // Starts binding and then logs out straight away, whatever the
                                // binding outcome.
                                SdkMgr.getInst().ntGuestBind();
                                // 游客绑定弹框，点击之后直接退出登录
                                callbackLogoutDone();
                            }
                        }, null, null);
                    }
                }
                // NEED_AAS is updated on every left-time event, before the game is notified.
                setPropInt("NEED_AAS", isUnderAAS ? 1 : 0);
                callbackAASLeftTime(isUnderAAS, leftTime);
            }

            @Override
            public void onRefreshRealname() {
            }

            @Override
            public void onRefillRealname(boolean isChecking, boolean isForceRealName) {
                refillRealName(isChecking, isForceRealName);
            }
        });
    }

    /**
     * Builds a sample message from repeated plain lines and ntsdk tags with outlink and openlink
     * actions and color and underline attributes, then shows it with showAASDialog. The span
     * listener and the button handler do nothing.
     */
    private boolean testShowAASDialog() {
        String tips = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
        String matureContent = "根据国家相关法规规定，8周岁以下（不含）无法进行游戏充值。";
        String confirm = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));
        String msg = matureContent;
        msg += "\n";
        msg += matureContent;
        msg += "\n";
        msg += matureContent;
        msg += "\n";
        msg += "关于<ntsdk action=\"outlink\" href=\"https://www.baidu.com\" color=\"0x0000FF\" underline=\"true\">点击跳转百度</ntsdk>";
        msg += "\n";
        msg += "关于<ntsdk action=\"openlink\" href=\"https://www.baidu.com\" color=\"0x28B2C7\" underline=\"true\" open_type=\"webview\">测试OpenLink Action</ntsdk>";
        msg += "\n";
        msg += matureContent;
        msg += "\n";
        msg += "\n";
        msg += "关于<ntsdk action=\"outlink\" href=\"https://sdk-docs.example/doc/page/faq/zh/login/faq_anti_addiction_v3#%E9%98%B2%E6%B2%89%E8%BF%B7-v3-%E7%89%88%E6%9C%AC%E6%8E%A5%E5%85%A5\" color=\"0x00FF00\" underline=\"true\">UniSDK防沉迷v3接入文档</ntsdk>";
        boolean res = showAASDialog(tips, msg, new NtSdkTagParser.OnSpanClickListener() {}, confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, null, null);
        return res;
    }

    /**
     * 通知游戏退出游戏界面
     */
    private void callbackOnAasExitGame() {
        // Tells the game through extendFuncCall with {"methodId":"onAasExitGame"}.
        UniSdkUtils.d(TAG, "onAasExitGame");
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "onAasExitGame");
            extendFuncCall(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "onAasExitGame JSONException:" + e.getMessage());
        }
    }

    /**
     * 执行登出完毕的逻辑
     */
    private void callbackLogoutDone() {
        saveClientLog("step", "aas_logout_start", "func", "SdkChannelAAS.callbackLogoutDone");
        // Logout is delegated to the manager's ntLogout when it has FEATURE_HAS_LOGOUT and is
        // either logged in or not on the channel named in the literal.
        boolean hasLogin = SdkMgr.getInst().hasLogin();
        boolean isNeteaseChannel = "netease".equals(SdkMgr.getInst().getChannel());
        boolean hasFeatureFeatureHasLogout = SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT");
        if ((hasLogin || !isNeteaseChannel) && hasFeatureFeatureHasLogout) {
            UniSdkUtils.d(TAG, "channel ntLogout");
            SdkMgr.getInst().ntLogout();
        } else {
            UniSdkUtils.d(TAG, "unisdkChannelAAS direct logout");
            // Otherwise logout is done here: end the role session, reset this SDK's and the
            // manager's common props, then report logoutDone(0). roleQuit ignores its argument, so
            // null is fine.
            roleQuit(null);
            resetCommonProp();
            ((SdkBase) SdkMgr.getInst()).resetCommonProp();
            ((SdkBase) SdkMgr.getInst()).logoutDone(0);
        }
    }


    /**
     * 通知客户端AAS剩余时间
     * @param needAas 是否需要AAS提示
     * @param leftTimeSeconds  剩余时间秒数
     */
    private void callbackAASLeftTime(boolean needAas, long leftTimeSeconds) {
        // Example: needAas true with 120 seconds sends
        // {"methodId":"aasLeftTime","needAAS":1,"status":0,"leftTimeSeconds":120}; status is
        // always 0.
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "aasLeftTime");
            json.put("needAAS", needAas ? 1 : 0);
            json.put("status", 0);
            json.put("leftTimeSeconds", leftTimeSeconds);
            extendFuncCall(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知客户端调用不走checkrealname协议的实名弹框
     * @param isChecking
     * @param isForceRealName
     */
    private boolean refillRealName(boolean isChecking, boolean isForceRealName) {
        // Returns false when the refill feature is off or sending fails. Unlike showRealNameDialog
        // there is no outstanding-request flag, so repeated calls each reach the game.
        if (!mHasFeatureRefillRealname) {
            return false;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "refillRealName");
            json.put("unisdkChannelAAS", true);
            json.put("isFromAAS", true);
            // 实名检查标记, true 是完成实名认证后aas的检查(checkRealnameWithSnCallback来通知aas是否通过实名认证)
            json.put("isChecking", isChecking);
            // true 是强制实名, false, 普通实名
            json.put("isForceRealName", isForceRealName);
            SdkMgr.getInst().ntExtendFunc(json.toString());
            return true;
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "refillRealName exception:" + e.getMessage());
            return false;
        }
    }

    /**
     * 通知客户端显示实名弹框
     * @param isChecking
     * @param isForceRealName
     * @return
     */
    private synchronized boolean showRealNameDialog(boolean isChecking, boolean isForceRealName) {
        // Synchronized with the flag checks in sdkOnResume and extendFunc. It returns false when
        // the feature is off or a request is already outstanding.
        if (!mHasFeatureRealnameDialog) {
            return false;
        }
        try {
            if (!hasShowRealnameDialog) {
                // The flag is set before sending, so a second call during an outstanding request
                // returns false and sends nothing.
                setHasShowRealnameDialog(true);
                JSONObject json = new JSONObject();
                json.put("methodId", "showRealnameDialog");
                json.put("unisdkChannelAAS", true);
                json.put("isFromAAS", true);
                // 实名检查标记, true 是完成实名认证后aas的检查(checkRealnameWithSnCallback来通知aas是否通过实名认证)
                json.put("isChecking", isChecking);
                // true 是强制实名, false, 普通实名
                json.put("isForceRealName", isForceRealName);
                SdkMgr.getInst().ntExtendFunc(json.toString());
                return true;
            } else {
                UniSdkUtils.d(TAG, "showRealnameDialog exist");
                return false;
            }
        } catch (Exception e) {
            // Clearing the flag after a failure lets the next request go through instead of being
            // blocked as if a dialog were showing.
            setHasShowRealnameDialog(false);
            UniSdkUtils.d(TAG, "showRealnameDialog exception:" + e.getMessage());
            return false;
        }
    }





    //=============aas对应的接口=============
    /**
     * 切换服务器
     * @param mainHost
     */
    public void updateAasMainHost(String mainHost) {
        // Pushes the host with no comparison; the no-argument overload does the change check and
        // caching.
        UniSdkUtils.d(TAG, "updateAasMainHost : " + mainHost);
        AntiAddiction.getInstance().updateMainHost(mainHost);
    }

    /**
     * 更新防沉迷倒计时显示位置
     */
    public void updateAasCountdownPosition(JSONObject json) {
        UniSdkUtils.d(TAG, "updateAasCountdownPosition");
        // Missing fields become 0 and are passed on unchanged.
        int xGravity = json.optInt("xGravity");
        int yGravity = json.optInt("yGravity");
        int xOffset = json.optInt("xOffset");
        int yOffset = json.optInt("yOffset");
        UniSdkUtils.d(TAG, String.format("updateAasCountdownPosition: %d, %d, %d, %d", xGravity, yGravity, xOffset, yOffset));
        AntiAddiction.getInstance().updateAasCountdownPosition(xGravity, yGravity, xOffset, yOffset);
    }

    /**
     * 根据DISABLE_AUTO_TIMEOUT_ALERT设置是否自动显示没有游戏时长的弹窗
     */
    @SuppressWarnings("unused")
    private void disableAutoTimeoutAlert(JSONObject json) {
        // The JSON argument is not read, which is why updateAasConfig can pass null. Only
        // DISABLE_AUTO_TIMEOUT_ALERT equal to 1 turns auto alerts off; any other value, or none,
        // turns them on.
        UniSdkUtils.d(TAG, "disableAutoTimeoutAlert");
        GamerInterface inst = SdkMgr.getInst();
        boolean isDisable = (1 == inst.getPropInt("DISABLE_AUTO_TIMEOUT_ALERT", 0));
        UniSdkUtils.d(TAG, "disableAutoTimeoutAlert ? " + isDisable);
        AntiAddiction.getInstance().setAutoTimeoutAlert(!isDisable);
    }


    /**
     * 显示没有游戏时长的弹框
     * @param json
     */
    public void showAasTimeoutAlert(JSONObject json) {
        UniSdkUtils.d(TAG, "showAasTimeoutAlert");
        // Shows the service's no-time-left dialog whatever the JSON contains.
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    /**
     * 查询用户当天剩余时间，结果放入json的result字段回调给游戏
     * @param json
     */
    @SuppressWarnings("unused")
    public void queryAASLeftTime(JSONObject json) {
        UniSdkUtils.d(TAG, "queryAASLeftTime");
        // A null answer becomes an empty string, and it is written into the caller's own JSON, so
        // the game gets back its request, methodId included, with a result field added.
        String result = AntiAddiction.getInstance().queryAASLeftTime();
        try {
            if (result == null) {
                result = "";
            }
            UniSdkUtils.d(TAG, "queryAASLeftTime:" + result);
            json.put("result", result);
            extendFuncCall(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "queryAASLeftTime JSONException:" + e.getMessage());
        }
    }


    /**
     * 显示AAS提供的在线弹框
     * @param title 字符串，弹出框的标题，可为空
     * @param msg 字符串，弹出框的消息
     * @param spanListener 文本标签解析回调
     * @param positive 字符串，弹出框一个按钮的文字
     * @param positiveClickListener 如果用户点击了按钮，回调接口的实现类
     * @param negative 字符串，弹出框取消按钮的文字
     * @param negativeClickListener 如果用户点击了取消按钮，回调接口的实现类
     * @return 是否显示成功
     */
    public boolean showAASDialog(String title, String msg, NtSdkTagParser.OnSpanClickListener spanListener, String positive, DialogInterface.OnClickListener positiveClickListener, String negative, DialogInterface.OnClickListener negativeClickListener) {
        // Passes every argument to the service unchanged; the return value says whether the dialog
        // was shown.
        return AntiAddiction.getInstance().showAASDialog(title, msg, spanListener, positive, positiveClickListener, negative, negativeClickListener);
    }


    /**
     * 角色进入
     * @param json
     */
    public void roleEnter(JSONObject json) {
        UniSdkUtils.d(TAG, "Enter roleEnter");
        // Checked again here because this public method can also be called without going through
        // extendFunc.
        if (!ChannelAASUtils.shouldClientEnter()) {
            return;
        }

        UniSdkUtils.d(TAG, String.format("roleEnter: %s,", json.toString()));
        updateAasConfig();
        final String clientLoginSn = SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN");
        if (TextUtils.isEmpty(clientLoginSn)) {
            UniSdkUtils.d(TAG, "clientLoginSn empty，如果需要使用防沉迷，必须使用1.4.6或以上版本的母包");
        } else {
            // UNISDK_LOGIN_JSON must hold Base64 of a UTF-8 JSON object; if it is missing, only a
            // log line is written and no roleEnter is sent.
            String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
            if (TextUtils.isEmpty(loginJsonB64)) {
                UniSdkUtils.d(TAG, "please setPropStr UNISDK_LOGIN_JSON");
            } else {
                UniSdkUtils.d(TAG, "loginJsonB64 = " + loginJsonB64);
                try {
                    String loginJsonStr = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");
                    if (!TextUtils.isEmpty(loginJsonStr)) {
                        JSONObject loginJson = new JSONObject(loginJsonStr);
                        final String aid = loginJson.optString("aid");
                        final String uin = loginJson.optString("sdkuid");
                        final String username = loginJson.optString("username");
                        // 用登录信息覆盖当前的aid、sdkuid和username
                        if (!TextUtils.isEmpty(aid)) {
                            SdkMgr.getInst().setPropStr("USERINFO_AID", aid);
                        }
                        if (!TextUtils.isEmpty(uin)) {
                            SdkMgr.getInst().setPropStr("UIN", uin);
                        }
                        if (!TextUtils.isEmpty(username)) {
                            SdkMgr.getInst().setPropStr("FULL_UIN", username);
                        }


                        // Props are read back after the overwrite, so the values from the login
                        // JSON win. The aid string is read back through getPropInt as a number.
                        final int roleAid = SdkMgr.getInst().getPropInt("USERINFO_AID", 0);
                        final String roleUin = SdkMgr.getInst().getPropStr("UIN");
                        final String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
                        final int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
                        final String platform = SdkMgr.getInst().getPlatform();
                        final String roleUsername = SdkMgr.getInst().getPropStr("FULL_UIN");
                        UniSdkUtils.d(TAG, String.format(Locale.CHINA, "roleEnter clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s", clientLoginSn, roleAid, roleUin, roleId, hostId, roleUsername));
                        saveClientLog("step", "client_enter_start", "func", "SdkChannelAAS.roleEnter");
                        AntiAddiction.getInstance().roleEnter(clientLoginSn, roleAid, roleUin, roleId, hostId, platform, roleUsername);
                    } else {
                        UniSdkUtils.d(TAG, "loginJsonStr empty");
                    }
                } catch (Exception e) {
                    // Any failure while decoding or parsing is only logged, and no roleEnter
                    // reaches the service.
                    UniSdkUtils.d(TAG, "roleEnter, parse UNISDK_LOGIN_JSON exception:" + e.getMessage());
                }
            }
        }
    }

    private void updateAasConfig() {
        // Refreshes the auto-alert switch, the gas3 host, the real-name dialog flags and the login
        // channel, in that order.
        disableAutoTimeoutAlert(null);
        updateAasMainHost();
        updateRealNameDialogStatus();
        updateLoginChannel();
    }

    private void updateLoginChannel() {
        String channel = SdkMgr.getInst().getChannel();
        UniSdkUtils.d(TAG, "updateLoginChannel: " + channel);
        // When the channel is empty, the service's login channel and config are left as they are.
        if (!TextUtils.isEmpty(channel)) {
            AntiAddiction.getInstance().setLoginChannel(channel);
            String appChannel = SdkMgr.getInst().getAppChannel();
            String sdkVersion = SdkMgr.getInst().getSDKVersion(channel);
            AntiAddiction.getInstance().updateAASConfig(channel, appChannel, sdkVersion);
        }
    }

    /**
     * 角色登出
     * @param json
     */
    public void roleQuit(JSONObject json) {
        UniSdkUtils.d(TAG, "Enter roleQuit");
        // The role session ends only when client entry is enabled, including for the logout path
        // in callbackLogoutDone.
        if (!ChannelAASUtils.shouldClientEnter()) {
            return;
        }

        try {
            saveClientLog("step", "client_quit_start", "func", "SdkChannelAAS.roleQuit");
            // A NullPointerException from the service is caught and logged, so quitting never
            // throws to the caller.
            AntiAddiction.getInstance().roleQuit(6);
        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, e.getMessage());
        }
    }

    //========接口发过来的回调========
    /**
     * 渠道AAS的回调
     */
    @SuppressWarnings("unused")
    private synchronized void unisdkChannelAAS(JSONObject json) {
        // Synchronized on the same lock as showRealNameDialog and the flag checks. isChecking true
        // means the reply answers a pending check; false, or missing, means a plain status update.
        UniSdkUtils.d(TAG, "call unisdkChannelAAS");
        boolean isChecking = json.optBoolean("isChecking");
        if (isChecking) {
            checkRealnameStatus(json);
        } else {
            updateRealnameStatus(json);
        }
    }

    private void checkRealnameStatus(JSONObject json) {
        // Without a pending check the reply is dropped. This method does not clear
        // mCurrentCheckJson; that happens when the service's result is reported.
        if (mCurrentCheckJson == null) {
            UniSdkUtils.d(TAG, "mCurrentCheckJson is null, checkRealnameStatus ignore");
            return;
        }

        final String sdkUid = json.optString("sdkUid", SdkMgr.getInst().getPropStr("UIN"));
        final String platform = json.optString("platform", SdkMgr.getInst().getPlatform());
        boolean hasRealNameSet = json.optBoolean("hasRealNameSet")
                || json.optInt("result", 0) != 0;
        // Only a positive answer, from the flag or a nonzero result, is forwarded; otherwise the
        // service hears nothing from this reply.
        if (hasRealNameSet) {
            // username取自最近一次checkRealnameWithSn传入的信息
            final String username = mCurrentCheckJson.optString("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
            AntiAddiction.getInstance().checkRealnameStatus(sdkUid, platform, username);
        }
    }

    @SuppressWarnings("unused")
    private void unisdkChannelAASGetPlayerExtraInfo(JSONObject json) {
        UniSdkUtils.d(TAG, "unisdkChannelAASGetPlayerExtraInfo");
        if (mGetPlayerDurationCallback != null) {
            boolean isAdult = json.optBoolean("isAdult");
            // 0: 成年, 1: 未成年, 2: 未实名
            int playerState = json.optBoolean("isRealName") ?
                    (isAdult ? 0 : 1) :
                    2;
            int duration = json.optInt("duration");
            int errorcode = json.optInt("errorcode");
            // Failure is reported only when both hold. Duration -1 with errorcode 5 calls
            // onFailure(1), while duration -1 with errorcode 0 calls onSuccess with -1.
            if (duration < 0 && errorcode > 0) {
                mGetPlayerDurationCallback.onFailure(1);
            } else {
                mGetPlayerDurationCallback.onSuccess(playerState, duration);
            }
        } else {
            UniSdkUtils.d(TAG, "mGetPlayerDurationCallback null");
        }

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void checkOrder(OrderInfo info) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getSDKVersion() {
        return CHANNEL_VERSION;
    }

    /**
     * Turns alternating key/value strings into a JSON extras object. With an odd count the last
     * key is dropped: ("step","a","func") gives {"step":"a"}. Fewer than two strings log nothing,
     * and errors are only logged.
     */
    private void saveClientLog(String... content) {
        try {
            if (content != null && content.length > 1) {
                JSONObject extras = new JSONObject();
                for (int i = 0; i < content.length - 1; i += 2) {
                    extras.putOpt(content[i], content[i + 1]);
                }
                super.saveClientLog(null, extras.toString());
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "saveClientLog exception:" + e.getMessage());
        }
    }
}
