/*
 * Runs a real-name flow as up to three sub-pages handled by a PageManager. Step 1 collects
 * identity details, step 2 confirms or updates them, and step 3 shows an about notice. The inner
 * StepFactory builds each step when asked and wires its callbacks either to the outer
 * RealNameListener or to a page switch. The fields userName, idNumber, phoneNumber, verifyCode,
 * isAdult and token hold state shared between steps. Step 1 callbacks and applyResponse fill them,
 * and showConfirmStep copies them into the step 2 page before showing it. initViews opens step 1.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.realname.FaceVerifyCallback;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.task.IdVerifyTask;
import com.netease.mpay.task.ListQueryTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login2.BaseLoginView;
import com.netease.mpay.view.login2.PageManager;
import com.netease.mpay.view.login2.RealNameUpdatePage;
import com.netease.mpay.view.login2.RealNameVerifyPage;
import com.netease.mpay.view.login2.RealnameAboutPage;

import java.util.ArrayList;

public class RealNamePage extends BaseView<RealNamePage.RealNameParams, RealNamePage.RealNameListener> {

    /**
     * Holds the caller's data for the whole flow. StepFactory reads timesUp, realName, items and
     * isBlocking for step 1, serviceCode and isForced for step 2, and idCard for step 3. None of
     * these are checked, so null strings or lists go straight to the sub-pages.
     */
    public static class RealNameParams {
        ArrayList<StringPair> items;
        String serviceCode;
        String realName;
        String idCard;
        boolean isForced;
        boolean isBlocking;
        boolean timesUp;

        public RealNameParams(boolean timesUp, String realName, String idCard, ArrayList<StringPair> items, String serviceCode, boolean isForced, boolean isBlocking) {
            this.timesUp = timesUp;
            this.realName = realName;
            this.idCard = idCard;
            this.items = items;
            this.serviceCode = serviceCode;
            this.isForced = isForced;
            this.isBlocking = isBlocking;
        }
    }

    /**
     * Presenter callbacks, mostly forwarded one-to-one from sub-page actions. For example, step
     * 2's submitVerify becomes onVerify and onSkip becomes onRetry, while step 1's onClose becomes
     * onLoading.
     */
    public interface RealNameListener extends PresenterCallback {

        void onFaceDetect(GLFaceDetectData glFaceDetectData, FaceVerifyCallback faceVerifyCallback);

        void onVerify(String key, String value, String realName, String idCard, String serviceCode, ListQueryTask.ListCallback callback);

        void onSubmit(String realName, String idCard, String serviceCode, IdVerifyTask.VerifyListener listener);

        void onError(ResultCallback2.ErrorCode errorCode, String message);

        void onFinish();

        void onStatus(boolean success, boolean isRealName);

        void onRetry(boolean continueToWithdraw, boolean recheckVerifyStatus);
    }

    /**
     * State shared between steps: written by applyResponse or by step 1 callbacks, and read
     * whenever step 2 data is built.
     */
    private String userName;
    private String idNumber;
    private String phoneNumber;
    private String verifyCode;
    private boolean isAdult;
    private String token;

    /**
     * Created along with the instance, so it already exists when initViews calls showPage(1).
     */
    private final PageManager stepFactory = new StepFactory();

    @Override
    void initViews() {
        // The base back control is hidden; step 2 offers onBack to return to step 1, and step 3
        // returns to step 2.
        setGoBackVisible(false);
        stepFactory.showPage(1);
    }

    public RealNamePage(Activity activity, RealNameParams data, RealNameListener listener) {
        super(activity, data, listener, R.layout.netease_mpay__realname);
    }

    /**
     * Fills the shared state from a non-null AccountInfo and then switches to step 2. The mapping
     * is nickname to userName, bindToken to idNumber, mobile to phoneNumber, avatarUrl to
     * verifyCode, bound to isAdult and accountId to token.
     */
    public void applyResponse(AccountInfo accountInfo) {
        this.userName = accountInfo.nickname;
        this.idNumber = accountInfo.bindToken;
        this.phoneNumber = accountInfo.mobile;
        this.verifyCode = accountInfo.avatarUrl;
        this.isAdult = accountInfo.bound;
        this.token = accountInfo.accountId;
        showConfirmStep();
    }

    private void showConfirmStep() {
        // If getPage returns a RealNameUpdatePage, its data is replaced with the current shared
        // state plus data.serviceCode and data.isForced, and token is attached through setExtra.
        // This way an existing page shows the same values a newly created case 2 page would.
        BaseLoginView pageView = stepFactory.getPage(2);
        if (pageView instanceof RealNameUpdatePage) {
            ((RealNameUpdatePage) pageView).setData(new RealNameUpdatePage.RealNameUpdateData(
                    userName,
                    idNumber,
                    verifyCode,
                    phoneNumber,
                    isAdult,
                    data.serviceCode,
                    data.isForced
            ).setExtra(token));
        }
        // The switch comes after the data update, so step 2 is shown with the values just set.
        stepFactory.showPage(2);
    }

    /**
     * Maps step numbers to sub-pages: 1 is verify, 2 is update/confirm, 3 is about; any other step
     * yields null.
     */
    private class StepFactory extends PageManager {

        @Override
        public BaseLoginView createPage(int step) {
            switch (step) {
                case 1:
                    // Step 1 is built only from the caller's params, not from the shared fields.
                    return new RealNameVerifyPage(activity, new RealNameVerifyPage.RealNameVerifyData(
                            data.timesUp,
                            data.realName,
                            data.items,
                            data.isBlocking
                    ), new RealNameVerifyPage.RealNameVerifyActions() {


                        @Override
                        public void onOnePassLogin() {
                            listener.onFinish();
                        }

                        @Override
                        public void verifyIdentity(String realName, String lookup, String value, IdVerifyTask.VerifyListener verifyListener) {
                            // Records the entered values and clears token, so a confirm page built
                            // after this carries no token from an earlier applyResponse. The three
                            // values are then passed to onSubmit by position: realName, lookup,
                            // value.
                            RealNamePage.this.userName = realName;
                            RealNamePage.this.phoneNumber = lookup;
                            RealNamePage.this.verifyCode = value;
                            RealNamePage.this.token = null;
                            listener.onSubmit(realName, lookup, value, verifyListener);
                        }

                        @Override
                        public void onVerifySuccess(String idCard, boolean isAdult) {
                            // Fills the remaining two shared fields, then moves to step 2 through
                            // showConfirmStep, which refreshes the page data first.
                            RealNamePage.this.idNumber = idCard;
                            RealNamePage.this.isAdult = isAdult;
                            showConfirmStep();
                        }

                        @Override
                        public void onClose() {
                            RealNamePage.this.listener.onLoading();
                        }

                        @Override
                        public void onMessage(String message) {
                            RealNamePage.this.listener.onMessage(message);
                        }
                    });
                case 2:
                    return new RealNameUpdatePage(activity, new RealNameUpdatePage.RealNameUpdateData(
                            userName,
                            idNumber,
                            verifyCode,
                            phoneNumber,
                            isAdult,
                            data.serviceCode,
                            data.isForced
                    ).setExtra(token), new RealNameUpdatePage.RealNameUpdateActions() {

                        @Override
                        public void onBack() {
                            // Returns to step 1 without clearing the shared fields; they change
                            // only on the next verifyIdentity or applyResponse.
                            stepFactory.showPage(1);
                        }

                        @Override
                        public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                            listener.onError(errorCode, message);
                        }

                        @Override
                        public void startFaceDetect(GLFaceDetectData glFaceDetectData, FaceVerifyCallback faceVerifyCallback) {
                            listener.onFaceDetect(glFaceDetectData, faceVerifyCallback);
                        }

                        @Override
                        public void submitVerify(String phoneNumber, String verifyCode, String realName, String idCard, String serviceCode, ListQueryTask.ListCallback listener) {
                            // Qualified with RealNamePage.this because the parameter named
                            // listener shadows the outer listener field here.
                            RealNamePage.this.listener.onVerify(phoneNumber, verifyCode, realName, idCard, serviceCode, listener);
                        }

                        @Override
                        public void onSubmitNow(boolean success, boolean isRealName) {
                            listener.onStatus(success, isRealName);
                        }

                        @Override
                        public void onAboutClick() {
                            // Opens step 3, whose onKnownClicked leads back to step 2.
                            stepFactory.showPage(3);
                        }

                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }

                        @Override
                        public void onSkip(boolean continueToWithdraw, boolean recheckVerifyStatus) {
                            listener.onRetry(continueToWithdraw, recheckVerifyStatus);

                        }
                    });

                case 3:
                    // The about page is given data.idCard from the caller's params, not the shared
                    // idNumber.
                    return new RealnameAboutPage(activity, data.idCard, new RealnameAboutPage.RealnameAboutListener() {
                        @Override
                        public void onKnownClicked() {
                            stepFactory.showPage(2);
                        }

                        @Override
                        public void onMessage(String msg) {
                            listener.onMessage(msg);
                        }
                    });
                default:
                    return null;
            }
        }

        @Override
        protected String getPageName(int step) {
            switch (step) {
                case 1:
                    return data.timesUp ? "realname_ondoing_times_up" : "realname_ondoing_time_left";
                case 2:
                    return "realname_confirm";
                default:
                    return null;
            }
        }
    }
}
