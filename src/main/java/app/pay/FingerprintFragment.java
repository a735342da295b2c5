package app.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

/**
 * Pays with the fingerprint: the device's fingerprint token, sealed with the server's key, stands
 * for the password. When it cannot be used, or the user asks for the password, the password page
 * comes instead (the fingerprint is offered once an order).
 */
public class FingerprintFragment extends BasePayFragment implements FingerPrintHelper.SimpleAuthenticationCallback, IPayDialogFragment {
    private FingerPrintHelper helper;

    public static FingerprintFragment newInstance(String publicKey, boolean cannotUse) {
        FingerprintFragment fragment = new FingerprintFragment();
        Bundle args = new Bundle();
        args.putString("pk", publicKey);
        args.putBoolean("cannotUse", cannotUse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_pay_finger, null);
        payType = 4;
        bindTitleBar(root);
        View usePwd = root.findViewById(R.id.tvRightText);
        if (usePwd != null) {
            usePwd.setOnClickListener(v -> usePassword());
        }
        helper = new FingerPrintHelper(getActivity());
        helper.setCallback(this);
        helper.setPurpose(FingerPrintHelper.PURPOSE_VERIFY);
        if (getArguments().getBoolean("cannotUse") || !helper.authenticate()) {
            root.post(this::usePassword);
        }
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    private void usePassword() {
        if (helper != null) {
            helper.stopAuthenticate();
        }
        PayData.isUseFingerprintOnce = true;
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).showPayPage();
        }
    }

    @Override
    public void onAuthenticationSucceeded(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("challengeType", "fingerprint");
            json.put("fingerprintToken", RSA.encode(getArguments().getString("pk"), token));
            json.put("bizType", "order");
        } catch (Exception e) {
            usePassword();
            return;
        }
        PayData.isUseFingerprintOnce = true;
        forwardJsonData(json);
    }

    @Override
    public void onAuthenticationFail(boolean tooManyAttempts) {
        if (tooManyAttempts) {
            usePassword();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (helper != null) {
            helper.stopAuthenticate();
        }
    }
}
