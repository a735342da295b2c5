/*
 * Runs a post-login step that asks a server whether the logged-in user should see a real-name
 * guide, and shows that message in a dialog before reporting the login as finished. Control enters
 * through extendFunc with a "loginPlugin" JSON message. A nonzero loginDoneCode is passed straight
 * back. A zero code goes through needCheck, then a GET request queued on HTTPQueue, then either
 * the dialog or an immediate onLoginDone(0). The static QUERIED_SDK_UIDS set is shared by all
 * instances: buildQueryUrl adds to it and needCheck reads it, which limits each UID to one query
 * per process.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.view.Alerter;
import com.netease.ntunisdk.netease_realname_guide.StubSdkBase;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNeteaseRealnameGuide extends StubSdkBase {

    private static final String VER = "1.0.0";
    private static final String CHANNEL = "netease_realname_guide";
    public static final String TAG = "UniSDK NeteaseRealnameGuide";
    /**
     * Static, so it lasts as long as the process and is shared by every instance.
     */
    private static final HashSet<String> QUERIED_SDK_UIDS = new HashSet<>();

    public SdkNeteaseRealnameGuide(Context context) {
        super(context);
        setPropInt("LOGIN_PLUGIN_PRIORITY", 20);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        onInitFinish(listener, 0);
    }

    private void onInitFinish(final OnFinishInitListener onFinishInitListener, final int result) {
        if (onFinishInitListener == null) {
            return;
        }
        onFinishInitListener.finishInit(result);
    }

    @Override
    public void extendFunc(String jsonStr) {
        // Any exception, such as a missing "methodId" or "loginDoneCode" key, is only logged, and
        // no loginPluginCallback is sent back in that case.
        try {
            innerExtendFunc(jsonStr);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    private void innerExtendFunc(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        if ("loginPlugin".equals(jsonObject.getString("methodId"))) {
            // 登录回调码非0时不处理登录流程，直接回传返回码
            int loginDoneCode = jsonObject.getInt("loginDoneCode");
            // For example, a code of 0 runs the guide check, while a code of 1 is echoed back
            // unchanged through onLoginDone(1).
            if (0 == loginDoneCode) {
                onLoginPlugin();
            } else {
                onLoginDone(loginDoneCode);
            }
        }
    }

    private void onLoginPlugin() {
        UniSdkUtils.d(TAG, "onLoginPlugin...");
        // Skipping the check still reports the login as successful with code 0.
        if (!needCheck()) {
            onLoginDone(0);
            return;
        }

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = buildQueryUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                UniSdkUtils.d(TAG, "onLoginPlugin processResult: " + result);
                // An empty response, a parse failure, a code other than 0, or a need_guide other
                // than 1 all fall through to onLoginDone(0), so no server answer can stop the
                // login from completing.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // 若返回码 code != 0，就认为不需要再做实名制引导
                        if (0 == jsonObject.getInt("code")) {
                            // 1-需要实名制引导
                            boolean needGuide = 1 == jsonObject.getInt("need_guide");
                            if (needGuide) {
                                // need_guide == 1，弹窗
                                showRealnameGuide(jsonObject.getString("realname_guide_msg"));
                                // Returns without calling onLoginDone, because showRealnameGuide
                                // now reports completion, either immediately or when the dialog
                                // button is pressed.
                                return false;
                            }
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, e.getMessage());
                    }
                }
                onLoginDone(0);
                return false;
            }
        };

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * 保证同一生命周期内对同一用户只对 query_realname_guide 接口做一次查询
     *
     * @return 是否满足查询条件
     */
    private boolean needCheck() {
        String sdkUid = SdkMgr.getInst().getPropStr("UIN");
        // An empty UIN or one already in the set stops here, so a second login with the same UIN
        // in this process sends no query.
        if (TextUtils.isEmpty(sdkUid) || QUERIED_SDK_UIDS.contains(sdkUid)) {
            UniSdkUtils.d(TAG, "sdkUid may be empty or already queried");
            return false;
        }

        String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (!TextUtils.isEmpty(loginJsonB64)) {
            try {
                // The login prop holds Base64-encoded UTF-8 JSON. A missing "extra" object or flag
                // throws, and the catch below turns that into false.
                String loginJsonStr = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");
                JSONObject jsonObject = new JSONObject(loginJsonStr);
                JSONObject extraJson = jsonObject.getJSONObject("extra");
                UniSdkUtils.d(TAG, "needCheck() extraJson = " + extraJson);
                int needQuery = extraJson.getInt("need_query_realname_guide");
                // Only exactly 1 enables the query; 0 or any other value skips it.
                return 1 == needQuery;
            } catch (Exception e) {
                UniSdkUtils.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    private String buildQueryUrl() {
        String gameId = SdkMgr.getInst().getPropStr("APPID");
        String sdkUid = SdkMgr.getInst().getPropStr("UIN");
        Uri.Builder uriBuilder = Uri.parse("https://common-server.example").buildUpon();
        Uri uri = uriBuilder.path("/api/users/query_realname_guide")
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("user_id", sdkUid).build();
        // The UID is recorded when the URL is built, not when a response arrives, so a failed or
        // empty response is still never queried again for that UID.
        QUERIED_SDK_UIDS.add(sdkUid);
        return uri.toString();
    }

    private void showRealnameGuide(final String content) {
        // An empty message shows no dialog and completes the login at once.
        if (TextUtils.isEmpty(content)) {
            onLoginDone(0);
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Alerter(myCtx).showDialog("温馨提示",
                        content,
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Login completion waits until the user presses the confirm
                                // button.
                                onLoginDone(0);
                            }
                        }, null);
            }
        });
    }

    // 登录完成，通知SDK
    private void onLoginDone(int code) {
        // 把loginDoneCode返回SDK
        UniSdkUtils.d(TAG, "onLoginDone code: " + code);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "loginPluginCallback");
            jsonObject.put("loginDoneCode", code);
            // Hands the result back to the manager as JSON, for example
            // {"methodId":"loginPluginCallback","loginDoneCode":0}.
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }
}
