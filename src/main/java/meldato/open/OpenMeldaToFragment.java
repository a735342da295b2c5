/*
 * Shows a screen for opening a service, with its icon, service text, optional platform account,
 * pay limit and agreement links, and hands user actions to a presenter. onCreate creates an
 * OpenPasswdPresenter and onCreateView inflates and binds the views. onViewCreated then asks the
 * presenter to load base info, which returns through showBaseInfo. Taps on the pay-sequence item,
 * the open button and the ignore link go to the presenter. The presenter calls back through
 * showOpenSuccess, getHostActivity and finishHost, and missing data ends in exitWithError.
 */
package meldato.open;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.view.CommonItemLayout;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.meldato.OpenMeldaToController;
import com.netease.epay.sdk.meldato.R;
import com.netease.epay.sdk.meldato.model.OpenBaseInfo;

import java.util.List;

public class OpenMeldaToFragment extends FullSdkFragment implements OpenView, View.OnClickListener {
    /**
     * Set in onCreate; onClick and onViewCreated check it for null, so a tap with no presenter
     * only logs EP2106.
     */
    private OpenPresenter presenter;

    private NetLoadImageView iconView;
    private TextView serviceNameView;
    private LinearLayout platformAccountLayout;
    private CommonItemLayout platformAccountItem;
    private CommonItemLayout paySequenceItem;
    private CommonItemLayout payLimitItem;
    private TextView protocolView;
    private LongCommonButton openButton;
    private TextView ignoreView;

    /**
     * Runs right after inflation, since all ids belong to epaysdk_frag_open_passwd_pay. Only the
     * pay-sequence item, the open button and, when shown, the ignore link get this fragment as
     * click listener; the other items only display values.
     */
    private void bindViews(View rootView) {
        iconView = rootView.findViewById(R.id.iv_icon);
        serviceNameView = rootView.findViewById(R.id.tv_service_name);
        platformAccountLayout = rootView.findViewById(R.id.ll_platform_account);
        platformAccountItem = rootView.findViewById(R.id.item_platform_account);
        paySequenceItem = rootView.findViewById(R.id.item_pay_sequence);
        paySequenceItem.setOnClickListener(this);
        payLimitItem = rootView.findViewById(R.id.item_pay_limit);
        protocolView = rootView.findViewById(R.id.tv_protocol);
        openButton = rootView.findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
        ignoreView = rootView.findViewById(R.id.tv_ignore);
        // The ignore link is shown and clickable only when the controller exists and its openAfterPay flag is
        // set; otherwise it stays hidden, so onClick never sees tv_ignore.
        OpenMeldaToController controller = ControllerRouter.getController("openMeldaTo");
        if (controller != null && controller.openAfterPay) {
            ignoreView.setVisibility(View.VISIBLE);
            ignoreView.setOnClickListener(this);
        } else {
            ignoreView.setVisibility(View.GONE);
        }
    }

    /**
     * With no registered controller there is nothing to send an event to, so it logs and fails the
     * SDK callback with FC2201; otherwise the controller receives FC2203 and decides how to close.
     */
    private void exitWithError() {
        OpenMeldaToController controller = ControllerRouter.getController("openMeldaTo");
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP2102");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        } else {
            controller.deal(new BaseEvent("FC2203", "服务器返回数据有误"));
        }
    }

    public static OpenMeldaToFragment newInstance() {
        return new OpenMeldaToFragment();
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * The presenter calls this from onIgnore before it tells the controller the user left.
     */
    @Override
    public void finishHost() {
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        if (presenter == null) {
            ExceptionUtil.uploadSentry("EP2106");
            return;
        }
        // Dispatches by view id; any other id does nothing.
        if (view.getId() == R.id.item_pay_sequence) {
            presenter.selectPaySequence();
        } else if (view.getId() == R.id.btn_open) {
            OpenMeldaToController controller = (OpenMeldaToController) ControllerRouter
                    .getController("openMeldaTo");
            // If the controller is no longer registered, the tap on the open button is dropped
            // without feedback.
            if (controller != null) {
                // The payInfoId given to the controller is passed as the encrypted password; an empty
                // value makes the request go without the paypwd challenge.
                presenter.submitOpen(controller.getPayInfoId());
            }
        } else if (view.getId() == R.id.tv_ignore) {
            presenter.onIgnore();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter looks up the controller in its constructor, so a controller must already
        // be registered under "openMeldaTo" when the fragment is created.
        presenter = new OpenPasswdPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the field inherited from the base fragment.
        rootView = inflater.inflate(R.layout.epaysdk_frag_open_passwd_pay, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the views are bound, because the presenter calls showBaseInfo, which
        // writes to them straight away.
        if (presenter != null) {
            presenter.loadBaseInfo();
        }
    }

    @Override
    public void showBaseInfo(OpenBaseInfo baseInfo) {
        // A missing meldaToInfo is treated the same as missing info: it logs EP2105, exits and
        // leaves the screen unfilled.
        if (baseInfo == null || baseInfo.meldaToInfo == null) {
            ExceptionUtil.uploadSentry("EP2105");
            exitWithError();
            return;
        }

        // defaultRes supplies the merchant placeholder drawable in the same chain that loads
        // platformIcon.
        iconView.defaultRes(R.drawable.epaysdk_icon_merchant_default).setImageUrl(baseInfo.meldaToInfo.platformIcon);

        // TextUtils.isEmpty hides the whole account row for both null and "", and shows it for any
        // non-empty id.
        if (TextUtils.isEmpty(baseInfo.meldaToInfo.platformAccountId)) {
            platformAccountLayout.setVisibility(View.GONE);
        } else {
            platformAccountLayout.setVisibility(View.VISIBLE);
            platformAccountItem.setValue(baseInfo.meldaToInfo.platformAccountId);
        }
        serviceNameView.setText(baseInfo.meldaToInfo.serviceContent);
        payLimitItem.setValue(baseInfo.meldaToInfo.limitTips);
        // The agreements come from the static BaseData, not from baseInfo; when that list is null
        // or empty the protocol text keeps what the layout gives it.
        final List<SignAgreementInfo> meldaToAgreements = BaseData.meldaToAgreements;
        if (meldaToAgreements != null && meldaToAgreements.size() > 0) {
            protocolView.setText(SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree), BaseData.meldaToAgreements));
            // LinkMovementMethod lets the link spans receive taps, and a transparent highlight
            // keeps a tapped link from being drawn with a colored background.
            protocolView.setMovementMethod(LinkMovementMethod.getInstance());
            protocolView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void showOpenSuccess() {
        // Disabling the button after success stops a second open request from this screen.
        openButton.setText(R.string.epaysdk_open_success);
        openButton.setEnabled(false);
    }
}
