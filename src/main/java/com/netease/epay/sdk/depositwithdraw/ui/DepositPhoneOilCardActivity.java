/*
 * Lets the user top up with a recharge card. On create it queries the available card types, which
 * fills the agreement title and the card list. The user picks a type and then a face value from
 * one bottom sheet, types the card number and password, ticks the agreement and submits. Choosing
 * a face value unlocks the two inputs. Any change to the inputs, the selection or the checkbox
 * re-runs updateDepositButton. A successful charge hands the amount and arrival time to the
 * success screen, which replaces this one.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import account.withdraw.FaceValueAdapter;
import account.withdraw.PaymentCardAdapter;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.depositwithdraw.model.DepositPhoneOilCard;
import com.netease.epay.sdk.depositwithdraw.model.QueryRechargeCards;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Receives clicks from the sheet close button, the two pickers, the locked inputs, the deposit
 * button and both agreement links, plus changes of the agreement checkbox.
 */
public class DepositPhoneOilCardActivity extends SdkActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ActivityTitleBar titleBar;
    private View rechargeTypeView;
    private View faceValueView;

    private TextView cardTypeText;
    private TextView faceValueText;
    private TextView faceValueDescText;
    private TextView agreementText;
    private CheckBox agreementCheckBox;
    private ContentWithSpaceEditText cardNumEdit;
    private ContentWithSpaceEditText cardPwdEdit;
    private View depositButton;

    /**
     * Set only from the card-type sheet and only to an available card. Changing the card clears
     * selectedFaceValue, so a chosen face value always belongs to this card.
     */
    private RechargeCard selectedRechargeCard;
    private RechargeCard.FaceValueModel selectedFaceValue;
    /**
     * One sheet serves both pickers. sheetListView shows whichever adapter was set last, and the
     * item click handler checks which one is set to decide what was picked.
     */
    private CustomActionSheet actionSheet;
    private View sheetAnchorView;
    private ListView sheetListView;
    private FragmentTitleBar sheetTitleBar;
    private BaseSDKAdapter cardTypeAdapter;
    private BaseSDKAdapter faceValueAdapter;
    /**
     * Stays null until the query succeeds, so the card-type sheet cannot open before then.
     */
    private ArrayList<RechargeCard> rechargeCards;

    private QueryRechargeCards queryResult;

    /**
     * Keeps the whole result, because the agreement links in onClick read their titles and
     * addresses from it later.
     */
    NetCallback<QueryRechargeCards> queryCardsCallback = new NetCallback<QueryRechargeCards>() {
        @Override
        public void success(FragmentActivity activity, QueryRechargeCards result) {
            queryResult = result;
            SignAgreementInfo info = queryResult.agreementInfos.transferAgreement;
            if (!TextUtils.isEmpty(info.agreementTitle)) {
                agreementText.setText(info.agreementTitle);
            }
            rechargeCards = queryResult.rechargeCardsServiceInfo;
        }
    };

    /**
     * The success screen finishes this activity itself in launchSuccess.
     */
    NetCallback<DepositPhoneOilCard> depositCallback = new NetCallback<DepositPhoneOilCard>() {
        @Override
        public void success(FragmentActivity activity, DepositPhoneOilCard result) {
            DepositPhoneOilCardSuccActivity.launchSuccess(DepositPhoneOilCardActivity.this,
                    result.chargeAmount, result.chargeArrivalTime);
        }
    };

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet, and leaves the screen only when no sheet is showing.
        if (actionSheet != null && actionSheet.isShow()) {
            actionSheet.dismiss();
        } else {
            back(null);
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_deposit_phone_oil_card);
        initViews();

        // The query sends only the common fields built by JsonBuilder.
        JSONObject param = new JsonBuilder().build();

        HttpClient.startRequest("query_recharge_cards_service.htm", param, false, this, queryCardsCallback);

        actionSheet = new CustomActionSheet(DepositPhoneOilCardActivity.this);
    }

    private void initViews() {
        titleBar = findViewById(R.id.atb);
        // The title bar's done view loses its text, shows an icon tinted for the current theme,
        // and sends its clicks to onClick.
        TextView done = titleBar.getTvDone();
        done.setText("");
        done.setCompoundDrawablesWithIntrinsicBounds(R.drawable.epaysdk_ic_what_black, 0, 0, 0);
        LightDarkSupport.handleSuffixTint(done, LightDarkSupport.getColor(this, "epaysdk_back_button_tint", R.color.epaysdk_back_button_tint));
        done.setOnClickListener(this);

        rechargeTypeView = findViewById(R.id.ll_card_type);
        faceValueView = findViewById(R.id.ll_card_value);

        cardTypeText = findViewById(R.id.tv_card_type);
        faceValueText = findViewById(R.id.tv_card_value);
        faceValueDescText = findViewById(R.id.tv_card_value_desc);
        agreementText = findViewById(R.id.tv_agreement);
        cardNumEdit = findViewById(R.id.et_card_num);
        cardPwdEdit = findViewById(R.id.et_card_password);
        depositButton = findViewById(R.id.btn_deposit);

        rechargeTypeView.setOnClickListener(this);
        faceValueView.setOnClickListener(this);
        depositButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        cardNumEdit.addTextChangedListener(cardInputWatcher);
        cardPwdEdit.addTextChangedListener(cardInputWatcher);

        agreementCheckBox = findViewById(R.id.cb_agreement);
        agreementCheckBox.setOnCheckedChangeListener(this);

        // Inputs start locked and empty, and tapping them shows a hint toast until a face value is
        // chosen.
        setCardInputsEnabled(false);
        initSheet();
    }

    private void showFaceValueSheet() {
        if (faceValueAdapter == null) {
            faceValueAdapter = new FaceValueAdapter(this);
        }
        // Without a card type there is no face value list to show, so the user is told to pick a
        // type first.
        if (selectedRechargeCard != null) {
            sheetListView.setAdapter(faceValueAdapter);
            actionSheet.show(sheetAnchorView);
            faceValueAdapter.setDatas(selectedRechargeCard.faceValueList);
            sheetTitleBar.setTitle("请选择充值卡面值");
            applyLightDarkMode();
        } else {
            ToastUtil.show(this, "请先选择充值卡类型");
        }
    }

    private void showCardTypeSheet() {
        if (cardTypeAdapter == null) {
            cardTypeAdapter = new PaymentCardAdapter(this);
        }
        // The adapter is switched even while the list is null, but the sheet opens only once the
        // query has filled rechargeCards.
        sheetListView.setAdapter(cardTypeAdapter);
        if (rechargeCards != null) {
            actionSheet.show(sheetAnchorView);
            cardTypeAdapter.setDatas(rechargeCards);
            sheetTitleBar.setTitle("请选择充值卡类型");
            applyLightDarkMode();
        }
    }

    private void applyLightDarkMode() {
        if (sheetAnchorView != null) {
            // Posted so the theme is applied after show and setDatas have put their views in
            // place.
            sheetAnchorView.post(new Runnable() {
                @Override
                public void run() {
                    LightDarkSupport.setLightOrDarkMode(sheetAnchorView.getContext(), sheetAnchorView);
                }
            });
        }
    }

    private void updateDepositButton() {
        // Trace: picking a new card type clears both inputs through setCardInputsEnabled(false).
        // The watcher fires, finds the number empty and disables the button. After a face value is
        // chosen and the user enters number 6222 and password 1234, an available card with a
        // ticked box enables the button. Unticking the box disables it again.
        if (TextUtils.isEmpty(cardNumEdit.getTextWithoutSpace())
                || TextUtils.isEmpty(cardPwdEdit.getTextWithoutSpace())) {
            depositButton.setEnabled(false);
        } else if (selectedRechargeCard == null || !selectedRechargeCard.available) {
            // no usable card type selected: the button keeps its current state
        } else {
            depositButton.setEnabled(agreementCheckBox.isChecked());
        }
    }

    @Override
    public void onClick(View view) {
        // The sheet's close button reaches here through setCloseListener in initSheet.
        if (view.getId() == R.id.iv_frag_close_c) {
            actionSheet.dismiss();
        } else if (view == rechargeTypeView) {
            showCardTypeSheet();
        } else if (view == faceValueView) {
            showFaceValueSheet();
        } else if (view == depositButton) {
            // The card number and password are sent without the spaces the inputs display. A null
            // type or face value leaves that key out, because org.json removes a key that is put
            // with null.
            JSONObject bizContent = new JsonBuilder().build();
            JSONObject cardInfo = new JSONObject();
            try {
                cardInfo.put("rechargeCardType", selectedRechargeCard != null
                        ? selectedRechargeCard.rechargeCardType : null);
                cardInfo.put("faceValue", selectedFaceValue != null ? selectedFaceValue.faceValue : null);
                cardInfo.put("cardNo", cardNumEdit.getTextWithoutSpace());
                cardInfo.put("cardPwd", cardPwdEdit.getTextWithoutSpace());
            } catch (Exception e) {
                // A JSON error is reported under this code, and the request is still sent with
                // whatever fields were added.
                ExceptionUtil.handleException(e, "EP0010_P");
            }
            LogicUtil.jsonPut(bizContent, "rechargeCardInfo", cardInfo);
            HttpClient.startRequest("recharge_card_charge.htm", bizContent, false,
                    this, depositCallback);
        } else if (view == agreementText && queryResult != null) {
            SignAgreementInfo info = queryResult.agreementInfos.transferAgreement;
            JumpUtil.gotoServePact(this, info.agreementTitle, info.agreementAddress);
        } else if (view.getId() == R.id.tv_titlebar_done && queryResult != null) {
            // The title bar's done view opens the reminder agreement rather than the transfer
            // agreement.
            SignAgreementInfo info = queryResult.agreementInfos.reminderAgreement;
            JumpUtil.gotoServePact(this, info.agreementTitle, info.agreementAddress);
        } else if (view == cardNumEdit || view == cardPwdEdit) {
            // Only reachable while the inputs are locked, because unlocking removes these click
            // listeners.
            ToastUtil.show(this, selectedRechargeCard == null ? "请先选择充值卡类型" : "请先选择充值卡面值");
        }
    }

    TextWatcher cardInputWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateDepositButton();
        }
    };


    /**
     * Locking also clears both texts, which disables the deposit button through the watcher.
     * Unlocking lets touch give focus again, since setFocusableInTouchMode(true) also makes the
     * view focusable, and moves focus to the card number.
     */
    private void setCardInputsEnabled(boolean enabled) {
        if (enabled) {
            cardNumEdit.setFocusableInTouchMode(true);
            cardPwdEdit.setFocusableInTouchMode(true);
            cardNumEdit.requestFocusFromTouch();

            cardNumEdit.setOnClickListener(null);
            cardPwdEdit.setOnClickListener(null);
        } else {
            cardNumEdit.setFocusableInTouchMode(false);
            cardNumEdit.setFocusable(false);
            cardNumEdit.setOnClickListener(this);

            cardPwdEdit.setFocusableInTouchMode(false);
            cardPwdEdit.setFocusable(false);
            cardPwdEdit.setOnClickListener(this);

            cardNumEdit.setText("");
            cardPwdEdit.setText("");
        }
    }


    /**
     * The guard means the sheet views are inflated only once, even if this is called again.
     */
    private void initSheet() {
        if (sheetAnchorView == null) {
            sheetAnchorView = getLayoutInflater().inflate(R.layout.epaysdk_view_bottom_textlist_double_lines, null);
            sheetListView = sheetAnchorView.findViewById(R.id.lv);
            sheetTitleBar = sheetAnchorView.findViewById(R.id.ftb);
            sheetTitleBar.setCloseListener(this);
            sheetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    if (sheetListView.getAdapter() == cardTypeAdapter) {
                        RechargeCard selection = (RechargeCard) cardTypeAdapter.getItem(position);
                        // Null or unavailable entries are ignored, and the sheet stays open.
                        if (selection != null && selection.available) {
                            // Picking the card already selected keeps its face value and inputs;
                            // only a different card resets them.
                            if (selectedRechargeCard != selection) {
                                selectedRechargeCard = selection;
                                cardTypeText.setText(selection.rechargeCardName);
                                // an out-of-range position clears the face value selection
                                selectFaceValue(selection, Integer.MAX_VALUE);
                            }
                            actionSheet.dismiss();
                        }
                    } else if (sheetListView.getAdapter() == faceValueAdapter) {
                        // The position indexes selectedRechargeCard's faceValueList, the same list
                        // handed to faceValueAdapter in showFaceValueSheet.
                        selectFaceValue(selectedRechargeCard, position);
                        actionSheet.dismiss();
                    }
                }
            });
        }
    }

    private void selectFaceValue(RechargeCard selectedCardType, int position) {
        // An out-of-range position or a null entry clears the selection. For example, with three
        // face values, position 1 selects the second, while Integer.MAX_VALUE fails the size check
        // and clears the selection.
        if (selectedCardType.faceValueList.size() > position && selectedCardType.faceValueList.get(position) != null) {
            selectedFaceValue = selectedCardType.faceValueList.get(position);
            faceValueText.setText(selectedFaceValue.faceValue + "元");
            faceValueText.setHint("");
            faceValueDescText.setText(selectedFaceValue.faceValueDesc);
            // The button is re-evaluated before the inputs unlock. Unlocking keeps any text
            // already typed under an earlier face value of the same card.
            updateDepositButton();

            setCardInputsEnabled(true);
        } else {
            selectedFaceValue = null;
            faceValueText.setText("");
            faceValueDescText.setText("");
            faceValueText.setHint("请选择充值卡面值");

            // Locking clears the inputs, so a new card type always starts with an empty number and
            // password.
            setCardInputsEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Ticking or unticking the agreement re-checks the deposit button.
        updateDepositButton();
    }
}
