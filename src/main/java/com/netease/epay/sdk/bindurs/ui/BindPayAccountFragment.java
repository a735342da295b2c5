/*
 * Shows a full-screen dialog that lists the pay accounts passed in, lets the user pick one, and
 * asks the presenter to bind it. newInstance stores the list in the arguments. onCreateView builds
 * the presenter before initView, which reads the list and wires up the list view, the agreement
 * text and the buttons. The presenter calls back through the PayAccountView methods to read the
 * checkbox, show a toast and get the selected account's fields from the adapter. Close and back
 * both go to presenter.onUserCancel, while "use other" opens the manual-entry fragment.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.epay.bind.PayAccountAdapter;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.PayAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BindPayAccountFragment extends SdkFragment implements IFullScreenDialogFragment, BindPayAccountPresenter.PayAccountView {

    private BindPayAccountPresenter presenter;
    private FragmentTitleBar titleBar;

    private ListView accountList;
    private PayAccountAdapter adapter;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private List<PayAccount> payAccounts;

    /**
     * The list is copied into an ArrayList because putParcelableArrayList needs that type; a null
     * list would throw in the ArrayList constructor.
     */
    public static BindPayAccountFragment newInstance(List<PayAccount> payAccounts) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("extra_key_pay_accounts", new ArrayList<>(payAccounts));
        BindPayAccountFragment fragment = new BindPayAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View rootView) {
        // The key must match the one written in newInstance; a fragment built without newInstance
        // has no arguments, and getArguments() would return null here.
        payAccounts = getArguments().getParcelableArrayList("extra_key_pay_accounts");

        titleBar = rootView.findViewById(R.id.ftb);
        titleBar.setCloseListener((v) -> {
            trackEvent(null, "close", "click", null);
            presenter.onUserCancel();
        });

        agreementText = rootView.findViewById(R.id.tv_bind_agreement);
        // This needs the presenter to exist already, which holds because onCreateView creates it
        // before calling initView.
        agreementText.setText(SignAgreementInfo.toLinkableText(getActivity(), "阅读并同意", presenter.getRegisterAgreements()));
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps tapped link spans from flashing a background color.
        agreementText.setHighlightColor(Color.TRANSPARENT);

        accountList = rootView.findViewById(R.id.lv_pay_accounts);
        accountList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter = new PayAccountAdapter(payAccounts);
        accountList.setAdapter(adapter);
        View footer = new View(getActivity());
        accountList.addFooterView(footer);
        accountList.setOnItemClickListener((parent, view, position, id) -> {
            // No header views are added, so the ListView position is used directly as the adapter
            // index.
            adapter.setSelectedIndex(position);
        });

        agreeCheckBox = rootView.findViewById(R.id.cb_addcard_agree_pact);

        rootView.findViewById(R.id.btn_bind_confirm).setOnClickListener((v) -> {
            trackEvent(null, "confirm", "click", null);
            // The accountId is read here, before the presenter checks the agreement box, so
            // getSelectedAccount is called even when the box is unchecked.
            presenter.bindUrsAccount(adapter.getSelectedAccount().accountId);
        });

        rootView.findViewById(R.id.btn_bind_other).setOnClickListener((v) -> {
            trackEvent(null, "useOther", "click", null);
            goToOtherAccount();
        });
    }

    private void goToOtherAccount() {
        LogicUtil.showFragmentWithConfig(BindUserInputAccountFragment.newInstance(),
                "BindUserInputAccountFragment", getActivity(), true, false);
    }

    @Override
    public void showAgreementTip() {
        ToastUtil.show(this.getActivity(), R.string.epaysdk_agreement_checked_tips);
    }

    /**
     * Returns displayAccountId, a different field from the accountId that the confirm button sends
     * to bindUrsAccount.
     */
    @Override
    public String getAccountId() {
        PayAccount account = adapter.getSelectedAccount();
        return account.displayAccountId;
    }

    @Override
    public String getMobileNo() {
        PayAccount account = adapter.getSelectedAccount();
        return account.mobileEncrypt;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent(null, null, "enter", null);
    }

    @Override
    protected boolean onDialogBackPressed() {
        presenter.onUserCancel();
        return true;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is built every time the view is created, and it must come before
        // initView, which reads agreements from it.
        presenter = new BindPayAccountPresenter(this);
        View rootView = inflater.inflate(R.layout.epaysdk_sac_frag_cbpa, container, false);
        initView(rootView);
        return new MockDialogFragmentLayout(getActivity(), rootView, true);
    }

    @Override
    public boolean isAgreeChecked() {
        return agreeCheckBox.isChecked();
    }

    public void trackEvent(String currentPage, String eventId, String type, Map<String, String> eventArgs) {
        // Every event on this screen is tagged "authEpay", and the page, event id, type and args
        // are passed through unchanged.
        EpayDaTrackUtil.trackEvent("authEpay", "authEpay", currentPage, eventId, type, eventArgs);
    }

    @Override
    public boolean isActive() {
        return isResumed();
    }
}
