/*
 * Collects the user's full name and ID number for password recovery. Next is enabled only while
 * both fields have text. Both values are encrypted with DigestUtil.aesEncode and posted to
 * security_validate.htm, and on success the host ForgetPwdActivity is asked to start face
 * verification. A masked true name passed through newInstance is shown in the name hint. Input and
 * click events are logged under payPasswordFind/identityVerify.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.CleanUpEditText;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentityVerifyFragment extends FullSdkFragment {

    private CleanUpEditText nameEdit;
    private ContentWithSpaceEditText identityEdit;
    private LongCommonButton nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_indentify, null);
        nameEdit = rootView.findViewById(R.id.etName);
        identityEdit = rootView.findViewById(R.id.etIdentity);
        // Both fields get the clean-up icon as their right-hand drawable.
        nameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        identityEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        nextButton = rootView.findViewById(R.id.btnNext);
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when text is inserted at position 0 with nothing replaced. Typing "A" into
                // an empty field logs once, and so does inserting at the start of existing text.
                if (start == 0 && before == 0) {
                    trackIdentityVerify(null, "nameInput", "input", null);
                }
            }
        });
        identityEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Logs each time the length becomes exactly 1, so deleting back down to one
                // character logs again.
                if (s != null && s.length() == 1) {
                    trackIdentityVerify(null, "identityNoInput", "input", null);
                }
                updateNextButton();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackIdentityVerify(null, "nextButton", "click", null);
                submitIdentity();
            }
        });
        Bundle bundle = getArguments();
        // Without arguments the hint is left as the layout sets it.
        if (bundle != null) {
            String trueNameMask = bundle.getString("trueNameMask");
            // isEmpty covers both null and "". A mask "*A" gives the hint "*A (请输入完整姓名)".
            if (TextUtils.isEmpty(trueNameMask)) {
                nameEdit.setHint("请输入完整姓名");
            } else {
                nameEdit.setHint(trueNameMask + " (请输入完整姓名)");
            }
        }
        // Called once here so the button starts disabled while both fields are empty.
        updateNextButton();
        return rootView;
    }

    public static IdentityVerifyFragment newInstance(String trueNameMask) {
        Bundle bundle = new Bundle();
        bundle.putString("trueNameMask", trueNameMask);
        IdentityVerifyFragment fragment = new IdentityVerifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void submitIdentity() {
        final JSONObject json = new JsonBuilder().addBizType().build();
        JSONObject dataJson = new JSONObject();
        String name = nameEdit.getText().toString();
        // The ID number is sent with spaces removed, while the name is sent exactly as typed.
        String id = identityEdit.getTextWithoutSpace();
        // Both values are encrypted with a key taken from ControllerRouter.getTopBus() before they
        // are put into the nested DTO.
        LogicUtil.jsonPut(dataJson, "trueName", DigestUtil.aesEncode(name, ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(dataJson, "validContent", DigestUtil.aesEncode(id, ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(json, "nameAndIdentityCardValidItemDto", dataJson);

        // Only success is handled here; it casts the host to ForgetPwdActivity and calls
        // startFaceVerify.
        HttpClient.startRequest("security_validate.htm", json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object data) {
                ((ForgetPwdActivity) IdentityVerifyFragment.this.getActivity()).startFaceVerify();
            }
        });
    }

    private void updateNextButton() {
        // The raw text is checked, so text made only of spaces in the ID field still counts as
        // filled.
        boolean canEnable = !TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(identityEdit.getText());
        nextButton.setEnabled(canEnable);
    }

    /**
     * Same pattern as the chooser's tracking: the given extra map gets isRealName added in place.
     */
    public void trackIdentityVerify(String page, String control, String action, Map<String, String> extra) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("payPasswordFind", "identityVerify", page, control, action, extra);
    }
}
