/*
 * Base activity for the phone-change screens that builds its presenter by reflection from the
 * class's generic type argument. The presenter is made before super.onCreate and is detached and
 * cleared in onDestroy. finishWithEvent closes the screen and hands the event, tagged with this
 * activity, to the "modifyPhone" controller. A customer-service dialog and a toast helper are
 * shared by the subclasses.
 */
package com.netease.epay.sdk.rephone.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.StaticUrlsConfig;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.ModifyPhoneController;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.BasePresenter;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

public abstract class PresenterActivity<P extends BasePresenter> extends SdkActivity {

    /**
     * Stays null when reflection in initPresenter fails.
     */
    P presenter;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * 通过泛型参数反射创建 Presenter，构造函数参数为当前 Activity
     */
    protected void initPresenter() {
        try {
            // Reads the generic superclass of the runtime class, so the runtime class must be the
            // one that names P directly; for ChangePhoneEntranceActivity this gives
            // BindPhonePresenter.
            Class<P> classType = (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];

            // getConstructor matches public constructors only, and the parameter type must be
            // exactly the runtime activity class.
            Constructor<P> constructor = classType.getConstructor(getClass());
            Object presenter = constructor.newInstance(this);
            if (presenter.getClass().isAssignableFrom(classType)) {
                this.presenter = classType.cast(presenter);
            }
        } catch (Exception e) {
            // On any reflection failure the error is reported with code "EP0022_P" and presenter
            // is left null.
            ExceptionUtil.handleException(e, "EP0022_P");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the presenter exists during the parent's setup.
        initPresenter();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // The presenter is detached before the reference is dropped.
            presenter.detach();
            presenter = null;
        }
    }

    /**
     * The default false makes the dialog's buttons leave the screen open.
     */
    public boolean shouldReportEvent() {
        return false;
    }

    public void finishWithEvent(BaseEvent event) {
        // The screen is finished first; if no "modifyPhone" controller is registered, the event is
        // dropped.
        finish();
        event.activity = this;
        ModifyPhoneController controller = ControllerRouter.getController("modifyPhone");
        if (controller != null) {
            controller.deal(event);
        }
    }

    public void showCustomerServiceDialog(String code, String desc) {
        final String warn = getString(R.string.epaysdk_password_phone_warn);
        TwoButtonMessageFragment dialog = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public void rightClick() {
                StaticUrlsConfig staticUrlsConfig = new StaticUrlsConfig();
                ConfigQuery.getInstance().queryCfg("epaysdk_static_urls", staticUrlsConfig);
                // The fallback URL is used when the static URL config has no "qykfUrl" entry.
                String url = staticUrlsConfig.queryUrl("qykfUrl", "https://help.payment.example/kf/index.html");
                WebViewActivity.launch(PresenterActivity.this, url);
                // The event is reported and the screen finished only when the subclass allows it
                // and the code is not "FC0000".
                if (shouldReportEvent() && !"FC0000".equals(code)) {
                    finishWithEvent(new BaseEvent(code, desc));
                }
            }

            @Override
            public void leftClick() {
                if (shouldReportEvent() && !"FC0000".equals(code)) {
                    finishWithEvent(new BaseEvent(code, desc));
                }
            }

            @Override
            public String getRight() {
                return "在线客服";
            }

            @Override
            public String getMsg() {
                return warn;
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_cancel);
            }

            @Override
            public String getCode() {
                return code;
            }

        });
        dialog.show(getSupportFragmentManager(), "showCustomerServiceDialog");
    }

    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }
}
