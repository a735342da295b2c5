/*
 * Routes JSON messages to payment, browser, file and key-value tasks held in a singleton registry
 * keyed by operation string. onParse reads operationType and hands the raw message string to the
 * matching task. When operationType is absent or empty, it takes the payInfo object instead,
 * matches that object's m field and hands the object over. The key of the last task run is kept in
 * currentKey. Permission and activity results are offered to that task first, then to every
 * registered task until one claims them.
 */
package com.telderex.msg;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.handler.AliPayTask;
import com.telderex.message.handler.JumpBrowserTask;
import com.telderex.message.handler.SpReadAllTask;
import com.telderex.message.handler.SpReadTask;
import com.telderex.message.handler.SpWriteTask;
import com.telderex.message.handler.SynchronizationFileTask;
import com.telderex.message.handler.WeChatPayTask;
import com.telderex.message.task.MessageTask;
import com.telderex.pay.AliPayAdapter;
import com.telderex.pay.H5PayAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHelp {

    private static final String TAG = "YIKE.MsgHelp";

    /**
     * Operation keys matched against operationType or payInfo.m; only those registered in the
     * constructor can lead to a task.
     */
    public static final String SYNCHRONIZATION_FILE = "synchronization_file";
    public static final String JUMP_EXTERNAL_BROWSER = "jump_external_browser";
    public static final String WECHAT_PAY = "wechat_pay";
    public static final String WECHAT_PAY_H5 = "payH5";
    public static final String WECHAT_PAY_RESULT = "wechat_payment_result";
    public static final String ALI_PAY = "ali_pay";
    public static final String ALI_PAY_SDK = "payAli";
    public static final String ALI_PAY_RESULT = "ali_payment_result";
    public static final String SP_READ = "sp_read";
    public static final String SP_READ_RESULT = "sp_read_result";
    public static final String SP_READ_ALL = "sp_read_all";
    public static final String SP_WRITE = "sp_write";

    public static final String SP_NAME = "name";
    public static final String SP_KEY = "key";
    public static final String SP_VALUE = "value";
    public static final String SP_TYPE = "type";
    public static final String SP_DEF_VALUE = "def_value";

    public static final String GET_DEVICE_INFO = "get_device_info";
    public static final String DEVICE_INFO = "device_info";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MsgHelp mInstance;
    /**
     * Filled only in the constructor; each key is the exact string a message must carry to reach
     * that task.
     */
    private final HashMap<String, MessageTask> mTasks = new HashMap<>();

    public static final String OPERATION_TYPE = "operationType";
    public static final String OPERATION_DATA = "operationData";

    /**
     * Key of the last task handed a message; left unchanged when nothing matches, so later results
     * may still go first to an earlier task.
     */
    private String currentKey;

    private MsgHelp() {
        mTasks.put(WECHAT_PAY, new WeChatPayTask());
        mTasks.put(ALI_PAY, new AliPayTask());
        mTasks.put(JUMP_EXTERNAL_BROWSER, new JumpBrowserTask());
        mTasks.put(SYNCHRONIZATION_FILE, new SynchronizationFileTask());
        mTasks.put(SP_READ, new SpReadTask());
        mTasks.put(SP_READ_ALL, new SpReadAllTask());
        mTasks.put(SP_WRITE, new SpWriteTask());
        mTasks.put(ALI_PAY_SDK, new AliPayAdapter());
        mTasks.put(WECHAT_PAY_H5, new H5PayAdapter());
    }

    public static MsgHelp getInstance() {
        if (mInstance == null) {
            synchronized (MsgHelp.class) {
                if (mInstance == null) {
                    mInstance = new MsgHelp();
                }
            }
        }
        return mInstance;
    }

    /**
     * optString yields an empty string when operationType is missing, which onParse treats as the
     * payInfo form; malformed JSON throws JSONException to the caller.
     */
    private String parseOperationType(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return object.optString(OPERATION_TYPE);
    }

    public void onParse(Activity activity, String message) throws JSONException {
        String type = parseOperationType(message);
        if (TextUtils.isEmpty(type)) {
            JSONObject object = new JSONObject(message);
            // getJSONObject throws when payInfo is missing or not an object, so a message with
            // neither field ends in a JSONException. Example: {"payInfo":{"m":"payAli"}} has no
            // operationType, m is payAli, so AliPayAdapter receives the payInfo object and
            // currentKey becomes payAli.
            JSONObject data = object.getJSONObject("payInfo");
            // m用来区分支付方式
            String m = data.optString("m");
            // Keys are unique and the loop breaks on a match, so at most one task runs; an unknown
            // m does nothing.
            Iterator<Map.Entry<String, MessageTask>> iterator = mTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, MessageTask> entry = iterator.next();
                if (TextUtils.equals(m, entry.getKey())) {
                    LogUtil.d(TAG, "onParse m: " + entry.getKey());
                    currentKey = entry.getKey();
                    entry.getValue().handle(activity, data);
                    break;
                }
            }
            return;
        }
        // In this form the task receives the whole original string rather than a parsed object.
        Iterator<Map.Entry<String, MessageTask>> iterator = mTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MessageTask> entry = iterator.next();
            if (TextUtils.equals(type, entry.getKey())) {
                LogUtil.d(TAG, "onParse mTasks type: " + entry.getKey());
                currentKey = entry.getKey();
                entry.getValue().handle(activity, message);
                break;
            }
        }
    }

    /**
     * Stops at the first task that reports it consumed the result; if none does, the result is
     * dropped.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!TextUtils.isEmpty(currentKey)) {
            MessageTask task = mTasks.get(currentKey);
            if (task != null && task.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                LogUtil.d(TAG, "onActivityResult hit currentKey: " + currentKey);
                return;
            }
        }
        // Fallback over all tasks in HashMap order, which need not match registration order, and
        // which includes the current task.
        Iterator<Map.Entry<String, MessageTask>> iterator = mTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MessageTask> entry = iterator.next();
            if (entry.getValue().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                LogUtil.d(TAG, "onRequestPermissionsResult type: " + entry.getKey());
                break;
            }
        }
    }

    /**
     * Same two-step routing as permission results: current task first, then any task, stopping at
     * the first that returns true.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!TextUtils.isEmpty(currentKey)) {
            MessageTask task = mTasks.get(currentKey);
            if (task != null && task.onActivityResult(requestCode, resultCode, data)) {
                LogUtil.d(TAG, "onActivityResult hit currentKey: " + currentKey);
                return;
            }
        }
        Iterator<Map.Entry<String, MessageTask>> iterator = mTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MessageTask> entry = iterator.next();
            if (entry.getValue().onActivityResult(requestCode, resultCode, data)) {
                LogUtil.d(TAG, "onActivityResult type: " + entry.getKey());
                break;
            }
        }
    }

}
