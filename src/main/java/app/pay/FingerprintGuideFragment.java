/*
 * Shows a guide screen that offers to turn on fingerprint payment and tracks which button the user
 * pressed. showIn creates the fragment and shows it through LogicUtil under a fixed tag. Each
 * button click sends a tracking event and then dismisses the guide. The event goes through the
 * most recently added PayResultFragment in the same fragment manager, so nothing is tracked when
 * there is none.
 */
package app.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.R;

import java.util.List;
import java.util.ListIterator;

/**
 * 指纹支付引导
 */
public class FingerprintGuideFragment extends SdkFragment implements View.OnClickListener {

    public static void showIn(SdkActivity activity) {
        FingerprintGuideFragment fragment = new FingerprintGuideFragment();
        LogicUtil.showFragmentKeepAll(fragment, "FingerprintEnhanceAllureFragment", activity);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_open_later) {
            reportClick("nextTime", "click");
            dismiss();
        } else if (view.getId() == R.id.btn_open_now) {
            // getActivity() is cast to SdkActivity, so a host of any other type throws
            // ClassCastException here. The fingerprint opening starts before the click is tracked
            // and the guide is dismissed.
            FingerprintAuth.open((SdkActivity) getActivity());
            reportClick("openNow", "click");
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_fp_enhance_allure, null);
        initDialogConfig();
        view.findViewById(R.id.tv_open_later).setOnClickListener(this);
        view.findViewById(R.id.btn_open_now).setOnClickListener(this);
        return view;

    }

    /**
     * 指纹开通引导埋点
     */
    private void reportClick(String action, String actionType) {
        // Without a PayResultFragment in the manager the click is dropped silently and no event is
        // sent.
        PayResultFragment payResultFragment = findPayFragment();
        if (payResultFragment == null) {
            return;
        }
        // The biz type is set to "fingerGuide" before trackPaySuccess is called, and the action
        // names such as "nextTime" or "openNow" go in as its second argument.
        payResultFragment.setBizType("fingerGuide");
        payResultFragment.trackPaySuccess(null, action, actionType, null);
    }

    private PayResultFragment findPayFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return null;
        }
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList == null || fragmentList.isEmpty()) {
            return null;
        }
        // The iterator starts past the last element and walks backwards. For fragments [A,
        // PayResult1, B, PayResult2] it returns PayResult2, the last one in the list.
        ListIterator<Fragment> listIterator = fragmentList.listIterator(fragmentList.size());
        while (listIterator.hasPrevious()) {
            Fragment fragment = listIterator.previous();
            if (fragment instanceof PayResultFragment) {
                return (PayResultFragment) fragment;
            }
        }
        return null;
    }
}
