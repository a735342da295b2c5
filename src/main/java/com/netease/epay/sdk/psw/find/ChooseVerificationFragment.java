/*
 * Lets the user choose between two identity checks for password recovery: bank card plus phone
 * SMS, or face. firstType decides which option is shown first. A tap on either option is mapped
 * back to the host ForgetPwdActivity, to startSmsVerify for the card option or loadIdentityInfo
 * for the face option. The back button reports a user-abort result through the same activity.
 * Entering, both clicks and back each log a payPasswordFind/identityChoose event tagged with
 * real-name state; the host must be a ForgetPwdActivity, because of the casts.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

public class ChooseVerificationFragment extends FullSdkFragment implements View.OnClickListener {
    /**
     * With 1 the card/SMS option is on top and face below; with 2 the order is swapped. Any other
     * value makes both rows show face and both taps call loadIdentityInfo.
     */
    private int firstType = 1; //1 银行卡 2 人脸
    private View firstOptionView;
    private View secondOptionView;


    /**
     * The type is stored in the arguments Bundle, which Android restores when the fragment is
     * recreated, so firstType is read back from there and not kept only in the field.
     */
    public static ChooseVerificationFragment newInstance(int firstType) {
        ChooseVerificationFragment chooseFragment = new ChooseVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("firstType", firstType);
        chooseFragment.setArguments(bundle);
        return chooseFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        firstType = getArguments().getInt("firstType", 1);
        trackIdentityChoose(null, null, "enter", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_choose_verification, null);
        firstOptionView = root.findViewById(R.id.rlFirst);
        secondOptionView = root.findViewById(R.id.rlSecond);
        firstOptionView.setOnClickListener(this);
        secondOptionView.setOnClickListener(this);
        TextView firstTitle = root.findViewById(R.id.tvFirstTitle);
        TextView secondTitle = root.findViewById(R.id.tvSecondTitle);
        // The two titles mirror each other: firstType 2 gives face on the first row and card SMS
        // on the second.
        firstTitle.setText(firstType == 1 ? R.string.epaysdk_psw_verify_sms_card : R.string.epaysdk_psw_swipe_face);
        secondTitle.setText(firstType == 2 ? R.string.epaysdk_psw_verify_sms_card : R.string.epaysdk_psw_swipe_face);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the first row is treated as the second row, so only these two views
        // should use this listener.
        if (firstOptionView.equals(v)) {
            if (firstType == 1) {
                trackIdentityChoose(null, "cardMobile", "click", null);
                ((ForgetPwdActivity) getActivity()).startSmsVerify();
            } else {
                trackIdentityChoose(null, "identityFace", "click", null);
                ((ForgetPwdActivity) getActivity()).loadIdentityInfo();
            }
        } else {
            if (firstType == 2) {
                trackIdentityChoose(null, "cardMobile", "click", null);
                ((ForgetPwdActivity) getActivity()).startSmsVerify();
            } else {
                trackIdentityChoose(null, "identityFace", "click", null);
                ((ForgetPwdActivity) getActivity()).loadIdentityInfo();
            }
        }
    }

    @Override
    protected void back(View view) {
        trackIdentityChoose(null, "back", "click", null);
        // The back event is logged first; then, after the default back handling, a USER_ABORT
        // result goes to the activity, which passes it on to the resetPwd controller.
        super.back(view);
        ControllerResult result = new ControllerResult(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT,getActivity()));
        ((ForgetPwdActivity)getActivity()).handleResult(result);
    }

    /**
     * The given extra map is changed in place, since isRealName is added to it; a null map is
     * replaced by a new one.
     */
    public void trackIdentityChoose(String page, String control, String action, Map<String, String> extra) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("payPasswordFind", "identityChoose", page, control, action, extra);
    }

}
