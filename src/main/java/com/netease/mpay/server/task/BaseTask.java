/*
 * Base for tasks that start work in onExecute and hand back a value later. execute checks params,
 * calls onExecute and waits on the ResultWaiter until the subclass or one of its callbacks calls
 * setResult, then returns that value. Null params and a null result both end in
 * UnknownServerException.
 */
package com.netease.mpay.server.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.widget.ResultWaiter;

public abstract class BaseTask<Params, Result> {
    protected String accountName;
    protected String accountToken;
    protected Activity activity;
    private ResultWaiter<Result> resultHolder;

    protected abstract void onExecute(Params params);

    protected Result getResult() {
        return this.resultHolder.getResult();
    }

    protected BaseTask(Activity activity, String accountName, String accountToken) {
        this.activity = activity;
        this.accountName = accountName;
        this.accountToken = accountToken;
        this.resultHolder = new ResultWaiter<>();
    }

    public Result execute(Params params) throws ServerError.UnknownServerException {
        if (params == null) {
            throw new ServerError.UnknownServerException();
        }
        onExecute(params);
        this.resultHolder.await();
        Result result = this.resultHolder.getResult();
        if (result != null) {
            return result;
        }
        throw new ServerError.UnknownServerException();
    }

    protected void setResult(Result result) {
        this.resultHolder.setResult(result);
    }
}
