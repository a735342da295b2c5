/*
 * Connects a web page shown in a WebView to native features and to TCP service events. The
 * constructor configures the WebView, builds a WebViewJavascriptBridge, subscribes this object to
 * EventBus and installs keyboard layout listeners. The annotated handlers each take a JSON string
 * and a ResponseCallback, and reply either through the callback with a {code, message, data}
 * envelope from getResult/getErrorResult or by pushing an "onCallBack" message through the bridge.
 * registerService fills webEvent with sid/cid filters, and onEvent(ActEvent) forwards matching
 * events to the page. The owner calls registerHandle after construction and destroy at the end,
 * which undoes the EventBus and layout registrations.
 */
package com.netease.ccrlsdk.web.js;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import meltefen.AppContextHolder;
import meltefen.ActionCallback;
import meltefen.AlertCancelListener;
import meltefen.AlertConfirmListener;
import meltefen.DeviceInfo;
import meltefen.EffectDialog;
import meltefen.FragmentTags;
import meltefen.InputCallbackEvent;
import meltefen.KeyboardUtil;
import meltefen.KeyboardVisibilityRunnable;
import meltefen.LoginManager;
import meltefen.NoopLiveListener;
import meltefen.RuntimeMethodAnnotation;
import meltefen.SoftKeyboardHeightUpdater;
import meltefen.StringUtil;
import meltefen.StringUtils2;
import meltefen.UserInfoController;
import meltefen.ViewLayoutChangeListener;
import meltefen.WebLayoutListener;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.ActEvent;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge.ResponseCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.internal.Version;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the WebView, its bridge and the keyboard-tracking state that the layout listeners and
 * runnables created with this instance read and write.
 */
public class WebHelper implements Serializable {
    /**
     * Values for the "code" field of replies; getErrorResult writes a literal 0 that matches
     * RESULT_ERROR.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 0;
    /**
     * Service subscriptions from the page, used only as sid/cid filters with a null payload. A cid
     * of 0 matches every cid of that sid in onEvent. Duplicates are kept, so registering the same
     * pair twice makes each matching event reach the page twice.
     */
    public final List<ActEvent> webEvent = new ArrayList<>();

    /**
     * Called by closeWebView and cast to NoopLiveListener by setSize, hideCloseButton and
     * webSizeChanged; when null, and after destroy, those handlers skip the native action.
     */
    public ActionCallback mWebHelperListener;
    /**
     * Kept in a field so destroy can remove the same instance it added to the decor view's tree
     * observer.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    public WebViewJavascriptBridge bridge;
    public Context context;
    public WebView webView;
    // WebView键盘弹起相关变量
    public boolean mIsSoftKeyboardShowing = false;
    /**
     * Taken from AppContextHolder rather than from the constructor's context; the bridge and the
     * decor-view measurements use it, so a current activity must exist at construction.
     */
    public Activity activity;
    /**
     * Visible window height measured once in initLayoutChangeListener, e.g. frame top 63 and
     * bottom 1794 give 1731; it is the baseline the keyboard helpers built with this instance can
     * compare against.
     */
    public int decorViewInitHeight = 0;
    public int webviewRealHeight = 0;

    /**
     * Field initializers run before the constructor body, so both runnables exist before
     * initLayoutChangeListener installs the listeners that may use them.
     */
    public Runnable layoutChangeRunnable = new KeyboardVisibilityRunnable(this);
    public Runnable heightChangeRunnable = new SoftKeyboardHeightUpdater(this);

    /**
     * Must be set before the page calls close, setSize, hideCloseButton or webSizeChanged;
     * otherwise closeWebView neither closes nor replies.
     */
    public void setWebHelperListener(ActionCallback listener) {
        mWebHelperListener = listener;
    }

    /**
     * Order matters: the activity is read before the bridge is built and before
     * initLayoutChangeListener dereferences its window, and EventBus registration here means
     * destroy must be called to unregister.
     */
    public WebHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        activity = AppContextHolder.getCurrentActivity();
        bridge = new WebViewJavascriptBridge(activity, webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Renders the WebView in software instead of on a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setDatabaseEnabled(true);
        // getDefaultUserAgent's result starts with a space, so the final agent reads "<system
        // agent> cc_android_client Platform/Android ...".
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " cc_android_client" + getDefaultUserAgent());
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        EventBus.getDefault().register(this);
        // Runs last because it needs both activity and webView already assigned.
        initLayoutChangeListener();
    }

    /**
     * 检测指定的app是否已安装
     */
    public static boolean checkAppInstalled(Context context, String data) {
        // Parses data as JSON, builds an ACTION_VIEW intent from its appUrl and reports true if
        // any activity resolves it. Empty data, a missing appUrl or malformed JSON all give false;
        // the JSON error is printed, not thrown.
        boolean installed = false;
        if (StringUtil.isNotEmptyOrNull(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String appUrl = jsonObject.optString("appUrl");
                if (StringUtil.isNotEmptyOrNull(appUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                    // Queries the package manager of AppContextHolder's context; the context
                    // parameter is not used.
                    List<ResolveInfo> apps = AppContextHolder.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    installed = (apps != null && !apps.isEmpty());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return installed;
    }


    /**
     * Ignores dataString; a logged-in user gets code 1 with userJson as data, otherwise code 0
     * with an empty message.
     */
    @RuntimeMethodAnnotation
    public void getUserInfo(String dataString, ResponseCallback callback) {
        if (LoginManager.getInstance().isLoggedIn()) {
            String result = getResult(RESULT_OK, "ok", UserInfoController.getInstance().userJson);
            callback.onResponse(result);
        } else {
            String error = getErrorResult("");
            callback.onResponse(error);
        }
    }

    /**
     * The SDK's role info string is parsed into a JSONObject; if it is not valid JSON the error is
     * only logged and the callback is never answered.
     */
    @RuntimeMethodAnnotation
    public void getGameRoleInfo(String dataString, ResponseCallback callback) {
        try {
            if (LoginManager.getInstance().isLoggedIn()) {
                String result = getResult(RESULT_OK, "ok", new JSONObject(CCRecordLiveSDKMgr.getInstance().getGameRoleInfo()));
                callback.onResponse(result);
            } else {
                String error = getErrorResult("");
                callback.onResponse(error);
            }
        } catch (JSONException e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * type 0 shows or hides the system soft keyboard on the WebView; type 1 opens
     * JsInputDialogFragment with id, content, hint and style, but only when the WebView's context
     * is an Activity. Other types do nothing, yet every non-exception path still replies code 1.
     * The later onEvent(InputCallbackEvent) sends an id and content to the page under method
     * "showKeyboard".
     */
    @RuntimeMethodAnnotation
    public void showKeyboard(String dataString, ResponseCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            boolean show = jsonObject.optBoolean("show");
            // optInt yields 0 when "type" is absent, so a request without it takes the
            // system-keyboard branch.
            int type = jsonObject.optInt("type");
            String id = jsonObject.optString("id");
            String content = jsonObject.optString("content");
            String hint = jsonObject.optString("hint");
            int inputType = jsonObject.optInt("style");

            if (type == 0) {
                if (show) {
                    KeyboardUtil.showSoftInput(webView);
                } else {
                    KeyboardUtil.hideSoftInput(webView);
                }
            } else if (type == 1) {
                if (webView.getContext() instanceof Activity) {
                    Activity activity1 = (Activity) webView.getContext();
                    JsInputDialogFragment fragment = new JsInputDialogFragment();
                    fragment.showInputDialog(activity1.getFragmentManager(), id, content, hint, inputType);
                }
            }
            String result = getResult(RESULT_OK, "ok", null);
            callback.onResponse(result);

        } catch (JSONException e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * Reads a "size" object whose missing width or height default to 0. No path sends a reply: a
     * missing size returns early and errors are only logged.
     */
    @RuntimeMethodAnnotation
    public void setSize(String dataString, ResponseCallback callback) {
        try {
            JSONObject size = new JSONObject(dataString).optJSONObject("size");
            if (size == null) {
                return;
            }
            int width = size.optInt("width");
            int height = size.optInt("height");
            if (mWebHelperListener != null) {
                ((NoopLiveListener) mWebHelperListener).setSize(width, height);
            }
        } catch (JSONException e) {
            Log.e(FragmentTags.tagWebHelper, "setSize error", e, true);
        }
    }

    /**
     * Empty data is ignored with no reply. sid and cid are cast to short, so out-of-range values
     * wrap, e.g. 40000 becomes -25536; a missing cid becomes 0 and acts as a wildcard in onEvent.
     */
    @RuntimeMethodAnnotation
    public void registerService(String dataString, ResponseCallback callback) {
        if (StringUtil.isNotEmptyOrNull(dataString)) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                short sid = (short) jsonObject.optInt("sid");
                short cid = (short) jsonObject.optInt("cid");
                ActEvent actEvent = new ActEvent(sid, cid, null);
                webEvent.add(actEvent);

                String result = getResult(RESULT_OK, " ", null);
                callback.onResponse(result);
            } catch (JSONException e) {
                Log.e(FragmentTags.tagWebHelper, e, true);
                String result = getErrorResult("JSONException");
                callback.onResponse(result);
            }
        }
    }


    /**
     * Matches are gathered into a separate list and removed afterwards, because removing from
     * webEvent inside the for-each loop would throw ConcurrentModificationException.
     */
    @RuntimeMethodAnnotation
    public void unregisterService(String dataString, ResponseCallback callback) {
        if (StringUtil.isNotEmptyOrNull(dataString)) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                short sid = (short) jsonObject.optInt("sid");
                short cid = (short) jsonObject.optInt("cid");

                List<ActEvent> remove = new ArrayList<>();
                for (ActEvent actEvent : webEvent) {
                    if (sid == actEvent.sid) {
                        // A request cid of 0 removes every entry of that sid: with (5,1), (5,2),
                        // (6,1) stored, sid 5 cid 0 leaves (6,1), while sid 5 cid 2 leaves (5,1)
                        // and (6,1).
                        if (cid == 0 || cid == actEvent.cid) {
                            remove.add(actEvent);
                        }
                    }
                }
                webEvent.removeAll(remove);

                String result = getResult(RESULT_OK, " ", null);
                callback.onResponse(result);
            } catch (JSONException e) {
                Log.e(FragmentTags.tagWebHelper, e, true);
                String result = getErrorResult("JSONException");
                callback.onResponse(result);
            }
        }
    }

    /**
     * dataString must be non-empty for the list to be cleared and a reply sent, though its content
     * is never read.
     */
    @RuntimeMethodAnnotation
    public void unregisterAllService(String dataString, ResponseCallback callback) {
        if (StringUtil.isNotEmptyOrNull(dataString)) {
            webEvent.clear();
            String result = getResult(RESULT_OK, "ok", null);
            callback.onResponse(result);
        }
    }

    /**
     * Replies with the device model and "Android " plus the release string, e.g. "Android 9".
     */
    @RuntimeMethodAnnotation
    public void getDeviceInfo(String jsonData,
                              ResponseCallback callback) {
        try {
            JSONObject result = new JSONObject();
            result.put("device", DeviceInfo.getDeviceModel());
            result.put("os", "Android " + Build.VERSION.RELEASE);
            String resultStr = getResult(RESULT_OK, "ok", result);
            callback.onResponse(resultStr);
        } catch (JSONException e) {
            Log.e(FragmentTags.tagWebHelper, e, true);
        }
    }

    /**
     * The reported version is the constant 1, whatever the app's own version.
     */
    @RuntimeMethodAnnotation
    public void getVersion(String jsonData,
                           ResponseCallback callback) {
        try {
            JSONObject result = new JSONObject();
            AppContextHolder.getContext();
            result.put("version", 1);
            String resultStr = getResult(RESULT_OK, "ok", result);
            callback.onResponse(resultStr);
        } catch (JSONException e) {
            Log.e(FragmentTags.tagWebHelper, e, true);
        }
    }

    /**
     * Builds the reply envelope; "data" is left out when null, and a JSON failure returns an empty
     * string rather than partial JSON.
     */
    public String getResult(int code, String msg, JSONObject data) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", msg);
            if (data != null) {
                jsonObject.put("data", data);
            }
        } catch (JSONException e) {
            Log.e(FragmentTags.tagWebHelper, e, true);
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * 关闭游戏界面（老接口，已废弃）
     *
     * @param data     废弃参数，不需要
     * @param callback js回调
     */
    @Deprecated
    @RuntimeMethodAnnotation
    public void close(String data, ResponseCallback callback) {
        // Kept for older pages; behaves exactly like closeWebView.
        closeWebView(data, callback);
    }

    /**
     * 关闭游戏界面（老接口）
     *
     * @param dataString 废弃参数，不需要
     * @param callback   js回调
     */
    @Deprecated
    @RuntimeMethodAnnotation
    public void closeGameView(String dataString, ResponseCallback callback) {
        closeWebView(dataString,callback);
    }
    /**
     * 关闭游戏界面
     *
     * @param dataString 废弃参数，不需要
     * @param callback   js回调
     */
    @RuntimeMethodAnnotation
    public void closeWebView(String dataString, ResponseCallback callback) {
        // With a listener, perform runs first and then code 1 is sent; without one, nothing
        // happens and the page gets no reply.
        if (mWebHelperListener != null) {
            mWebHelperListener.perform();
            String result = getResult(RESULT_OK, "ok", null);
            callback.onResponse(result);
        }
    }

    /**
     * Resets the keyboard flag, records the baseline window height, adds a
     * ViewLayoutChangeListener to the WebView and a WebLayoutListener to the decor view. Only the
     * global listener is kept in a field, so destroy removes only that one.
     */
    private void initLayoutChangeListener() {
        mIsSoftKeyboardShowing = false;
        mLayoutChangeListener = new WebLayoutListener(this);
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        decorViewInitHeight = rect.bottom - rect.top;
        webView.addOnLayoutChangeListener(new ViewLayoutChangeListener(this));
        // A failure to register the global listener is logged and construction continues without
        // it.
        try {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        } catch (Exception e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * 获取默认的userAgent
     *
     * @return String
     */
    @RuntimeMethodAnnotation
    private String getDefaultUserAgent() {
        // The uid is read once when the agent is built, so a login after construction does not
        // change it. Example with SN "abc" and no uid: " Platform/Android SN/abc APP_VERSION/0.0.1
        // USER_UID/0 app/cc_record OKHTTP/" followed by OkHttp's own user-agent string.
        String sn = AppConfig.getDeviceSN();
        AppContextHolder.getContext();
        return String.format(" Platform/Android SN/%s APP_VERSION/%s USER_UID/%s app/cc_record OKHTTP/%s",
                sn, "0.0.1",
                UserInfoController.getInstance().uid == null ? "0" : UserInfoController.getInstance().uid,
                Version.userAgent());
    }


    /**
     * 获取当前直播的gametype类型
     */
    @RuntimeMethodAnnotation
    public void getVideoGameType(String data, ResponseCallback callback) {
        // The value sent as "gametype" comes from obtainGameType, which parses LiveInfoManager's
        // liveAnchorId, or -1 before the SDK is initialised.
        try {
            JSONObject jsonObject = new JSONObject();
            int gametype = obtainGameType();
            jsonObject.put("gametype", gametype);
            String result = getResult(RESULT_OK, "ok", jsonObject);
            callback.onResponse(result);
        } catch (JSONException e) {
            Log.e("WebHelper", e, true);
            String error = getErrorResult("");
            callback.onResponse(error);
        }

    }

    /**
     * hide 0 展示 1隐藏
     */
    @RuntimeMethodAnnotation
    public void hideCloseButton(String dataString, ResponseCallback callback) {
        // hide 1 calls onToggle(false); any other value, including a missing one (default 0),
        // calls onToggle(true). The result goes out as an "onCallBack" push with code 1, or code 0
        // on bad JSON, not through callback.
        if (StringUtil.isNotEmptyOrNull(dataString)) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                int hide = jsonObject.optInt("hide", 0);
                if (mWebHelperListener != null) {
                    ((NoopLiveListener) mWebHelperListener).onToggle(hide != 1);
                }

                bridge.callHandler("onCallBack", "{\"method\":\"hideCloseButton\",\"result\":{\"code\":1}}");
            } catch (JSONException e) {
                Log.e(FragmentTags.tagWebHelper, e, true);
                bridge.callHandler("onCallBack", "{\"method\":\"hideCloseButton\",\"result\":{\"code\":0}}");
            }
        }
    }

    /**
     * 直接发送消息，参数包含sid、cid和params
     */
    @RuntimeMethodAnnotation
    public void sendMsg(String dataString, ResponseCallback callback) {
        // Copies every key of "params" into JsonData.mJsonData and sends it over TCPClient with
        // sid and cid passed twice. A missing "params" makes getJSONObject throw, so nothing is
        // sent; the page never gets a reply.
        if (StringUtil.isNotEmptyOrNull(dataString)) {
            try {
                JSONObject object = new JSONObject(dataString);
                short sid = (short) object.optInt("sid");
                short cid = (short) object.optInt("cid");
                JsonData data = new JsonData();
                JSONObject params = object.getJSONObject("params");
                Iterator<?> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    data.mJsonData.put(key, params.opt(key));
                }

                String debug = String.format("sendMsg call back sid: %s, cid: %s, data: %s", sid, cid, data.toString());
                Log.d(FragmentTags.tagWebHelper, debug, false);
                TCPClient.getInstance(AppContextHolder.getContext()).send(sid, cid, sid, cid, data, true, true);
            } catch (JSONException e) {
                Log.e(FragmentTags.tagWebHelper, e, true);
            }
        }
    }

    /**
     * Runs on the main thread. For each stored filter with the same sid and a cid of 0 or equal
     * cid, the event's toString() is pushed as "onRecvServiceData", once per matching entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActEvent actEvent) {
        for (ActEvent item : webEvent) {
            if (item.sid == actEvent.sid) {
                if (item.cid == 0 || item.cid == actEvent.cid) {
                    bridge.callHandler("onRecvServiceData", actEvent.toString());
                }
            }
        }
    }


    /**
     * 半屏状态切换接口，参数isHalfSize
     */
    @RuntimeMethodAnnotation
    public void webSizeChanged(String data, ResponseCallback callback) {
        // A missing isHalfSize reads as false; no reply is sent.
        if (StringUtil.isNotEmptyOrNull(data)) {
            try {
                JSONObject param = new JSONObject(data);
                boolean half = param.optBoolean("isHalfSize");
                if (mWebHelperListener != null) {
                    ((NoopLiveListener) mWebHelperListener).onStateChanged(half);
                }

            } catch (JSONException e) {
                Log.e("WebHelper", e, true);


            }
        }
    }


    /**
     * 打开系统浏览器，参数中需包含url
     */
    @RuntimeMethodAnnotation
    public void openSystemBrowser(String data, ResponseCallback callback) {
        // Uses the context given to the constructor; no reply is sent, whether or not a browser
        // opens.
        if (StringUtil.isNotEmptyOrNull(data)) {
            openSystemBrowser(context, data);
        }
    }


    /**
     * 弹出提示框，参数包含text、btn1和可选的btn2
     */
    @RuntimeMethodAnnotation
    public void alert(String dataString, ResponseCallback callback) {
        // The dialog is built on AppContextHolder's current activity, and the second button
        // appears only if btn2 is non-empty. Code 1 is sent right after show, before the user
        // presses any button.
        if (StringUtil.isNotEmptyOrNull(dataString)) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                String text = jsonObject.optString("text");
                String btn1 = jsonObject.optString("btn1");
                String btn2 = jsonObject.optString("btn2");
                EffectDialog dialog = new EffectDialog(AppContextHolder.getCurrentActivity());
                dialog.setCancelableFlag(true).setCancelOnTouchOutsideFlag(true).setDialogTitle(null)
                        .setMessage(text).setPositiveButtonText(btn1).setPositiveButtonListener(new AlertConfirmListener(this, dialog));
                if (StringUtil.isNotEmptyOrNull(btn2)) {
                    dialog.setNegativeButtonText(btn2).setNegativeButtonListener(new AlertCancelListener(this,dialog));
                }
                dialog.show();
                String result = getResult(RESULT_OK, "ok", null);
                callback.onResponse(result);

            } catch (JSONException e) {
                Log.e(FragmentTags.tagWebHelper, e, true);
            }
        }
    }

    /**
     * 获取用户登录信息，用户没有登录时返回code为0
     */
    @RuntimeMethodAnnotation
    public void getUserStatus(String dataString, ResponseCallback callback) {
        // ptype is fixed at 2; a user who is not logged in gets code 0 with an empty message.
        JSONObject result = new JSONObject();
        try {
            if (LoginManager.getInstance().isLoggedIn()) {
                result.put("uid", UserInfoController.getInstance().uid);
                result.put("nickname", UserConfig.getUserNickName());
                result.put("ptype", 2);
                result.put("purl", UserConfig.getUserPUrl());
                result.put("urs", UserInfoController.getInstance().userName);
                result.put("cticket", UserConfig.getUserCTicket());
                result.put("diamondcoin", UserConfig.getUserDiamondCoin());
                result.put("goldcoin", UserConfig.getUserGoldCoin());
                result.put("silvercoin", UserConfig.getUserSilverCoin());
                callback.onResponse(getResult(RESULT_OK, "ok", result));
            } else {
                String error = getErrorResult("");
                callback.onResponse(error);
            }
        } catch (JSONException e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * 直接打开app，参数中需包含appUrl
     */
    @RuntimeMethodAnnotation
    public void forceOpenApp(String dataString, ResponseCallback callback) {
        // Sends an "onCallBack" push with code 1 only when an activity was started; an app that
        // does not resolve, no current activity or malformed JSON all send code 0.
        if (StringUtil.isNotEmptyOrNull(dataString)) {
            try {
                if (forceOpenApp(context, dataString)) {
                    bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":1}}");
                } else {
                    bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":0}}");
                }
            } catch (JSONException e) {
                Log.e("forceOpenApp", String.format("data from web: %s", dataString), e, true);
                bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":0}}");
            }
        }
    }
    /**
     * 检查app是否已安装，appUrl为对应app的scheme；
     * 返回data中installed_app为1代表已安装，0代表未安装
     */
    @RuntimeMethodAnnotation
    public void checkAppInstalled(String dataString, ResponseCallback callback) {
        // Replies code 1 either way and puts the answer in data.installed_app as 1 or 0; the
        // static check already handles bad JSON, so the catch here covers the put calls.
        if (StringUtil.isNotEmptyOrNull(dataString)) {
            try {
                if (checkAppInstalled(context, dataString)) {
                    JSONObject object = new JSONObject();
                    object.put("installed_app",1);
                    String result = getResult(RESULT_OK, "ok", object);
                    callback.onResponse(result);
                } else {
                    JSONObject object = new JSONObject();
                    object.put("installed_app",0);
                    String result = getResult(RESULT_OK, "ok", object);
                    callback.onResponse(result);
                }
            } catch (JSONException e) {
                Log.e("checkAppInstalled", String.format("data from web: %s", dataString), e, true);
                String error = getErrorResult("");
                callback.onResponse(error);
            }
        }
    }
    /*
     获取当前的直播gametype
     */
    private int obtainGameType() {
        // Returns the parseIntSafe result for liveAnchorId once the SDK is initialised, and -1
        // otherwise.
        int result;
        if (CCRecordLiveSDKMgr.getInstance().hasInitSDK()) {
            result = StringUtil.parseIntSafe(LiveInfoManager.getInstance().liveAnchorId);
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Passes this helper to the bridge's registerHandler; the constructor does not do this, so the
     * owner must call it.
     */
    public void registerHandle() {
        if (bridge != null) {
            bridge.registerHandler(this);
        }
    }

    /**
     * EventBus is unregistered first so no event reaches a bridge marked destroyed. The listener
     * is cleared so later close or size calls do nothing. activity and context are nulled only if
     * removing the global layout listener did not throw.
     */
    public void destroy() {
        Log.d(FragmentTags.tagWebHelper, "web helper destroy", false);
        EventBus.getDefault().unregister(this);
        bridge.setDestroy(true);
        WebHelper.destroyWebView(webView);
        mWebHelperListener = null;
        try {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
            activity = null;
            context = null;
        } catch (Exception e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * Loads a blank page, clears history and cache (including disk files), detaches the view from
     * its parent, then destroys it; a null WebView is ignored.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearCache(true);
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }

    }


    /**
     * Applies only on API levels 11 to 16, which are above GINGERBREAD_MR1 (10) and below
     * JELLY_BEAN_MR1 (17).
     */
    public static void fixWebViewLeak(WebView webView) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * 调用native方法，打开系统浏览器
     */
    public static void openSystemBrowser(Context context, String dataString) {
        // Opens the "url" value with ACTION_VIEW; malformed JSON or no activity that can handle it
        // is printed and swallowed, so the caller cannot tell success from failure.
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            String url = jsonObject.optString("url");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制打开app
     */
    public static boolean forceOpenApp(Context context, String dataString) throws JSONException {
        // Malformed JSON is thrown to the caller. The intent is started from AppContextHolder's
        // current activity, not from context, and only when at least one activity resolves it and
        // a current activity exists.
        JSONObject jsonObject = new JSONObject(dataString);
        String appUrl = jsonObject.optString("appUrl");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        if (apps != null && !apps.isEmpty()) {
            if (AppContextHolder.getCurrentActivity() != null) {
                AppContextHolder.getCurrentActivity().startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Null WebView or URL is ignored; fixWebViewLeak runs before every load, and any exception
     * from loading is logged instead of thrown.
     */
    public static void webViewLoadUrl(WebView webView, String url) {
        if (webView != null && url != null) {
            try {
                fixWebViewLeak(webView);
                webView.loadUrl(url);
            } catch (Exception e) {
                Log.e(FragmentTags.tagWebHelper, e, true);
            }
        }
    }

    /**
     * Always returns a JSON string with code 0, e.g. "" gives {"code":0,"message":""}; the static
     * form lets static callers build it without an instance.
     */
    public static String getErrorResult(String msg) {
        JSONObject jsonObject = new JSONObject();
        final String message = msg;
        try {
            jsonObject.put("code", 0);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            Log.e(FragmentTags.tagWebHelper, e, true);
        }
        return jsonObject.toString();
    }

    /**
     * Runs on an EventBus background thread. Null id or content is sent as "", producing
     * {"code":0,"method":"showKeyboard","result":{"id":...,"content":...}} through "onCallBack";
     * note the code here is 0.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(InputCallbackEvent event) {
        if (event == null) return;
        String id = event.id == null ? "" : event.id;
        String content = event.content == null ? "" : event.content;
        if (bridge != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("code", 0);
                object.put("method", "showKeyboard");
                JSONObject result = new JSONObject();
                result.put("id", id);
                result.put("content", content);
                object.put("result", result);
                bridge.callHandler("onCallBack", object.toString());
            } catch (JSONException e) {
                Log.e(StringUtils2.newBuilder("JsInputCallBack error : ").append(e.getMessage()).toString(), false);
            }
        }
    }

}
