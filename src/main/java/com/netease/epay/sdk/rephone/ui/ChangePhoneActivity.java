/*
 * Shows up to two verification methods for changing the phone number and starts the chosen one
 * through ChooseChangePhonePresenter. The methods arrive as a PreCheck list in the intent. Each
 * row's TextView carries its PreCheck as a tag, and a click reads the tag back to get the check
 * type. When exactly one password-plus-SMS method is offered, an extra not-available entry is
 * shown that opens the customer-service dialog. Back navigation finishes with a USER_ABORT event.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.model.QueryBizPrecheck;
import com.netease.epay.sdk.rephone.presenter.ChooseChangePhonePresenter;

import java.util.ArrayList;

public class ChangePhoneActivity extends PresenterActivity<ChooseChangePhonePresenter> implements View.OnClickListener {

    public ArrayList<QueryBizPrecheck.PreCheck> checkTypes;

    private View notAvailableView;
    private View tipsView;

    /**
     * There are two fixed rows, so check types beyond the second are never displayed.
     */
    private TextView[] lines = new TextView[2];

    public static void start(Context context, ArrayList<QueryBizPrecheck.PreCheck> checkTypes) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putParcelableArrayListExtra("changeNumberType", checkTypes);
        context.startActivity(intent);
    }

    private void showNotAvailableFor(String checkType) {
        // Only the two password-plus-SMS types get the not-available entry; a lone
        // face-recognition check does not.
        if (TextUtils.equals("PAY_PASSWORD&MOBILE_SMS", checkType)
                || TextUtils.equals("SHORT_PAY_PASSWORD&MOBILE_SMS", checkType)) {
            notAvailableView.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        lines[0].setOnClickListener(this);
        lines[1].setOnClickListener(this);
        tipsView.setOnClickListener(this);
        notAvailableView.setOnClickListener(this);
    }

    private void initViews() {
        lines[0] = findViewById(R.id.epaysdk_line_1);
        lines[1] = findViewById(R.id.epaysdk_line_2);
        tipsView = findViewById(R.id.epaysdk_changePhone_tvTips);
        notAvailableView = findViewById(R.id.epaysdk_changePhone_tvNotAvailable);

        int size = checkTypes.size();
        // Example: with 3 check types, min(2, 3) = 2, so only the first two are bound. With 1
        // type, only lines[0] is bound and lines[1] keeps its layout state.
        for (int i = 0; i < Math.min(lines.length, size); i++) {
            bindLine(checkTypes.get(i), lines[i]);
        }

        // 只有一种校验方式时，按需显示不可用入口
        if (checkTypes.size() == 1) {
            showNotAvailableFor(checkTypes.get(0).checkType);
        }
    }

    /**
     * 标题返回事件统一处理
     */
    @Override
    public void back(View view) {
        super.back(view);
        // After the base back handling, the abort is reported through finishWithEvent to the
        // modifyPhone controller.
        finishWithEvent(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
    }

    /**
     * The not-available entry passes "FC0000", which the dialog never reports as an event. It only
     * offers the customer-service page and keeps this screen open.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.epaysdk_line_1) {
            selectCheckType(v);
        } else if (viewId == R.id.epaysdk_line_2) {
            selectCheckType(v);
        } else if (viewId == R.id.epaysdk_changePhone_tvNotAvailable) {
            // 进入客服二次确认页面
            showCustomerServiceDialog("FC0000", "用户手动退出该业务");
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_change_number);

        checkTypes = getIntent().getParcelableArrayListExtra("changeNumberType");
        if (checkTypes == null || checkTypes.isEmpty()) {
            // This activity does not override shouldReportEvent, so neither dialog button reports
            // this code or finishes the screen. The method returns before any views or listeners
            // are set up.
            showCustomerServiceDialog("FC1903", "SDK内部出现错误退出");
            return;
        }
        initViews();
        bindClickListeners();
    }

    private void selectCheckType(View v) {
        Object tag = v.getTag();
        // Only rows passed to bindLine carry a PreCheck tag. An unbound row fails this test, so
        // its click does nothing.
        if (tag instanceof QueryBizPrecheck.PreCheck) {
            QueryBizPrecheck.PreCheck checkType = (QueryBizPrecheck.PreCheck) tag;
            presenter.startVerify(checkType.checkType);
        }
    }

    /**
     * Both password-plus-SMS variants share one label, and face recognition has its own. Any other
     * type yields -1, which bindLine treats as having no label.
     */
    private int getCheckTypeTextRes(String checkType) {
        if (TextUtils.equals(checkType, "SHORT_PAY_PASSWORD&MOBILE_SMS") || TextUtils.equals(checkType, "PAY_PASSWORD&MOBILE_SMS")) {
            return R.string.epaysdk_password_phone_pay_and_code;
        } else if (TextUtils.equals(checkType, "FACE_RECOGNITION")) {
            return R.string.epaysdk_password_phone_face;
        }
        return -1;
    }

    private void bindLine(QueryBizPrecheck.PreCheck preCheck, TextView line) {
        line.setTag(preCheck);

        int resId = getCheckTypeTextRes(preCheck.checkType);
        // An unrecognised type leaves the row's visibility and text untouched. Its tag is still
        // set, so the row stays clickable if the layout shows it.
        if (resId != -1) {
            line.setVisibility(View.VISIBLE);
            line.setText(resId);
        }
    }
}
