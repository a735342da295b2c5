/*
 * Collects a new phone number and hands it, together with the uuid received at launch, to
 * BindNewPhonePresenter. start puts the uuid into the intent, and onCreateSdkActivity reads it
 * back. When the uuid is missing or empty, the screen closes before any view is set up.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.BindNewPhonePresenter;

public class BindNewPhoneActivity extends PresenterActivity<BindNewPhonePresenter> implements View.OnClickListener {

    String uuid;

    private Button confirmButton;
    private ContentWithSpaceEditText phoneInput;

    public static void start(Context context, String uuid) {
        Intent intent = new Intent(context, BindNewPhoneActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    private void initViews() {
        phoneInput = findViewById(R.id.epaysdk_etPhone);

        confirmButton = findViewById(R.id.epaysdk_btnOk);
        confirmButton.setOnClickListener(this);

        // The confirm button is tied to the phone input through EditBindButtonUtil, and the
        // keyboard opens on that input at once.
        new EditBindButtonUtil(confirmButton).addEditText(phoneInput);
        LogicUtil.showSoftInput(phoneInput);
    }

    @Override
    public void onClick(View v) {
        // There is no local format check here. The input's space-free text is passed on as it is,
        // even when empty, and any validation is left to the presenter.
        String phone = phoneInput.getTextWithoutSpace();

        presenter.submit(phone, uuid);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_bind_new_phone);

        uuid = getIntent().getStringExtra("uuid");
        // This check runs before initViews, so a missing uuid never leaves a confirm button wired
        // to submit.
        if (TextUtils.isEmpty(uuid)) {
            finish();
            return;
        }
        initViews();
    }
}
