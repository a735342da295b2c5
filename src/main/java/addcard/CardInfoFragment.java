package addcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.HashMap;
import java.util.Map;

/**
 * The card holder's details for the card being bound: the card's bank and type, name, ID number,
 * (for credit cards) expiry and CVV2, and the phone the bank knows; "next" sends them for the SMS.
 */
public class CardInfoFragment extends FullSdkFragment {
    static final int INFO_CERT_NO = 2;
    static final int INFO_NAME = 4;
    static final int INFO_CVV2 = 5;
    static final int INFO_VALID_DATE = 6;
    public InputItemLayout phoneInput;
    private final InfoLayout infoLayout = new InfoLayout();
    private CardInfoPresenter presenter;
    private TextView cardTypeText;

    private final BroadcastReceiver bankChosen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] chosen = TextUtils.split(String.valueOf(intent.getStringExtra("bankId")), ",");
            SupportCardTypeObj bank = new SupportCardTypeObj();
            bank.cardType = chosen.length > 1 ? chosen[0] : null;
            bank.bankId = chosen[chosen.length - 1];
            bank.bankName = bank.bankId;
            presenter.onBankSelected(bank);
        }
    };

    /** The rows of the holder's details by their number. */
    public static class InfoLayout {
        private final SparseArray<InputItemLayout> rows = new SparseArray<>();

        public String getContent(int index) {
            InputItemLayout row = rows.get(index);
            return row == null || row.getVisibility() != View.VISIBLE ? null : row.getContent();
        }
    }

    public InfoLayout getInfoLayout() {
        return infoLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        presenter = controller != null && controller.card != null ? new PrefillCardInfoPresenter(this) : new CardInfoPresenter(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bankChosen, new IntentFilter(ChooseCardBankFragment.ACTION_CHOSEN));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bankChosen);
    }

    private InputItemLayout addRow(LinearLayout root, int index, String hint, int inputType) {
        InputItemLayout row = new InputItemLayout(root.getContext());
        row.setHint(hint);
        row.getEditText().setInputType(inputType);
        row.setTip(false);
        root.addView(row);
        if (index > 0) {
            infoLayout.rows.put(index, row);
        }
        return row;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FragmentTitleBar titleBar = new FragmentTitleBar(inflater.getContext());
        titleBar.setTitle("填写银行卡信息");
        titleBar.setBackShow(true);
        titleBar.setBackListener(this::back);
        root.addView(titleBar);
        cardTypeText = new TextView(inflater.getContext());
        cardTypeText.setOnClickListener(v -> presenter.chooseBank());
        root.addView(cardTypeText);
        addRow(root, INFO_NAME, "持卡人姓名", InputType.TYPE_CLASS_TEXT);
        addRow(root, INFO_CERT_NO, "身份证号", InputType.TYPE_CLASS_TEXT);
        addRow(root, INFO_VALID_DATE, "有效期（月/年）", InputType.TYPE_CLASS_NUMBER).setVisibility(View.GONE);
        addRow(root, INFO_CVV2, "卡背面后三位", InputType.TYPE_CLASS_NUMBER).setVisibility(View.GONE);
        phoneInput = addRow(root, 0, "银行预留手机号", InputType.TYPE_CLASS_PHONE);
        Button next = new Button(inflater.getContext());
        next.setText("下一步");
        next.setOnClickListener(v -> {
            presenter.setValidDate(infoLayout.getContent(INFO_VALID_DATE));
            presenter.onNextClick();
        });
        EditBindButtonUtil bind = new EditBindButtonUtil(next);
        phoneInput.bindButton(bind);
        root.addView(next);
        rootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.refreshCardType();
        presenter.requestPrefillMobile();
    }

    /** The card's bank and type; a credit card also asks for its expiry and CVV2. */
    public void showCardType(boolean credit, String accountName, String cardType) {
        cardTypeText.setText(cardType);
        infoLayout.rows.get(INFO_VALID_DATE).setVisibility(credit ? View.VISIBLE : View.GONE);
        infoLayout.rows.get(INFO_CVV2).setVisibility(credit ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(accountName)) {
            infoLayout.rows.get(INFO_NAME).setContent(accountName);
        } else if (!TextUtils.isEmpty(BaseData.userName)) {
            infoLayout.rows.get(INFO_NAME).setContent(BaseData.userName);
        }
    }

    public void updateBankId(String bankId) {
        presenter.refreshCardType();
    }

    public void showLastUsedMobile(String mobile) {
        setMobilePhone(mobile);
    }

    public void setMobilePhone(String mobile) {
        if (phoneInput != null && TextUtils.isEmpty(phoneInput.getContent())) {
            phoneInput.setContent(mobile);
        }
    }

    public void addNextFragment2Activity(Fragment fragment) {
        if (getActivity() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getActivity()).setContentFragment(fragment);
        }
    }

    public void trackEvent(String module, String element, String action) {
        trackEvent(module, element, action, null);
    }

    public void trackEvent(String module, String element, String action, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfo", module, element, action, map);
    }
}
