package com.netease.mpay.task.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.CreateDeviceRequest;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.base.result.TaskResult;
import com.netease.mpay.widget.LoadingDialog;
import com.netease.mpay.widget.UiUtils;

/**
 * The request engine of the SDK screens: runInBackground sends a task's request off the main
 * thread with the game's stores at hand (TaskContext), and onLoginResult hands the answer or the
 * error code on the main thread to the callback, with a spinner meanwhile unless none is asked.
 */
public abstract class Request2<T> {
    protected final Activity context;
    protected final String appId;
    protected final String key;
    private final ResultCallback2<T> callback;
    private boolean progress;
    private boolean cancelable;
    private boolean loginOptional;
    private LoadingDialog dialog;
    private boolean started;

    protected Request2(Activity context, String appId, String key, ResultCallback2<T> callback) {
        this.context = context;
        this.appId = appId;
        this.key = key;
        this.callback = callback;
    }

    public void showProgress() {
        progress = true;
    }

    protected void setNoProgress() {
        progress = false;
    }

    /**
     * The spinner, when shown, may be dismissed by the user.
     */
    public void setCancelable() {
        cancelable = true;
    }

    /**
     * The task runs for no account: its context looks none up.
     */
    protected void setLoginOptional() {
        loginOptional = true;
    }

    /**
     * Chain steps before a send: the task is ready as built.
     */
    public Request2<T> init() {
        return this;
    }

    public Request2<T> prepare() {
        return this;
    }

    /**
     * Sends the request off the main thread; the result comes back through onLoginResult. A task
     * sends once, however often it is started or executed; restart sends it again.
     */
    public Request2<T> start() {
        if (started) {
            return this;
        }
        started = true;
        new Runner() {
            @Override
            protected void onPreExecute() {
                if (progress && !UiUtils.isActivityAlive(context)) {
                    dialog = LoadingDialog.create(context, cancelable);
                    dialog.show();
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                return run();
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                onLoginResult((TaskResult<T>) result, callback);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public Request2<T> execute() {
        return start();
    }

    public Request2<T> restart() {
        started = false;
        return start();
    }

    @SuppressWarnings("unchecked")
    private TaskResult<T> run() {
        try {
            return new TaskResult<T>().withData((T) runInBackground(new TaskContext()));
        } catch (ServerError e) {
            Logger2.logException(e);
            String message = e.getErrorMessage();
            if (TextUtils.isEmpty(message)) {
                message = PluginHelper.getString(context, R.string.netease_mpay__network_err_server);
            }
            return new TaskResult<T>().fail(e.getCode(), message, e.getExtra());
        }
    }

    protected abstract Object runInBackground(TaskContext ctx) throws ServerError;

    /**
     * The server's codes for a session it no longer knows, for a code shown past its time, for
     * an account whose password login is locked (it logs in by SMS code only), for a deleted
     * account and one in its deletion period, for a login that must pass an SMS code to the linked
     * mobile or set a password first, for a payment that needs the account's password and for a
     * real name the server rolled back.
     */
    public static final int LOGIN_EXPIRED = 1301, CODE_EXPIRED = 1402, PASSWORD_LOCKED = 1342, ACCOUNT_DELETED = 1371,
            ACCOUNT_IN_DELETION = 1373, SMS_CHECK = 1361, SET_PASSWORD = 1362, PASSWORD_CHECK = 1381, REALNAME_ROLLED_BACK = 1391;

    /**
     * Gives the callback the data, or the error code for the failure: a network failure may be
     * retried, an expired login must log in again, an expired code be shown anew, a locked
     * password login go by SMS, a deleted account be told, and so on for each code above;
     * anything else is a plain error.
     */
    protected void onLoginResult(TaskResult<T> result, ResultCallback2<T> callback) {
        if (callback == null) {
            return;
        }
        if (result.success) {
            callback.onSuccess(result.data);
        } else {
            callback.onError(errorCode(result.code), result.message);
        }
    }

    private static ResultCallback2.ErrorCode errorCode(int code) {
        switch (code) {
            case UrlBuilder.NETWORK_ERROR:
                return ResultCallback2.ErrorCode.ERR_RETRY;
            case LOGIN_EXPIRED:
                return ResultCallback2.ErrorCode.ERR_LOGOUT;
            case CODE_EXPIRED:
                return ResultCallback2.ErrorCode.ERR_QR_CODE_EXPIRED;
            case PASSWORD_LOCKED:
                return ResultCallback2.ErrorCode.ERR_FORCE_SMS_LOGIN;
            case ACCOUNT_DELETED:
                return ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED;
            case ACCOUNT_IN_DELETION:
                return ResultCallback2.ErrorCode.ERR_ACCOUNT_IN_DELETION;
            case SMS_CHECK:
                return ResultCallback2.ErrorCode.ERR_SMS_VERIFY;
            case SET_PASSWORD:
                return ResultCallback2.ErrorCode.ERR_SET_PASS;
            case PASSWORD_CHECK:
                return ResultCallback2.ErrorCode.ERR_PASS_VERIFY;
            case REALNAME_ROLLED_BACK:
                return ResultCallback2.ErrorCode.ERR_ROLLBACK_REALNAME;
            default:
                return ResultCallback2.ErrorCode.ERR_DEFAULT;
        }
    }

    /**
     * What a request runs with: the game's stores, its device and the account it acts for (the
     * one current under the task's key unless the task sets another).
     */
    public class TaskContext {
        public final AccountStore session = new AccountStore(context, appId);
        private Account account = loginOptional ? null : session.accounts().findByName(key);

        /**
         * The stored device; one the server has not registered yet, or whose registration was
         * cleared, is registered first and stored.
         */
        public Device getDevice() throws ServerError {
            Device device = session.getLoginStore().getDeviceInfo();
            if (device.needsRefresh(context)) {
                new UrlBuilder<Device>(context, appId, appId).request(new CreateDeviceRequest(appId, device, session.getUdid(context)));
                session.getLoginStore().saveDeviceInfo(device);
            }
            return device;
        }

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }
    }
}
