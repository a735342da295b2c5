/*
 * Shows one bound bank card, received as a Parcelable extra, and lets the user unbind it after
 * confirming. The layout shows the phone, bank icon, name, card type, number tail and a background
 * in the bank's colour. Confirming sends delete_card.htm with the card's quick-pay id. On success
 * it broadcasts a wallet refresh so the open account pages reload, then closes.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class WalletBankCardDetailActivity extends SdkActivity {
    /**
     * Set only from the intent extra; if it is missing the activity finishes before any view is
     * bound.
     */
    private Card card;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_wallet_bankcard_detail);
        if (getIntent() != null) {
            card = getIntent().getParcelableExtra("goto_bank_detail_info_json");
        }
        if (card == null) {
            finish();
            return;
        }

        TextView tvMobilePhone = findViewById(R.id.tv_phone);
        // With no phone number the whole phone row is hidden rather than left blank.
        if (TextUtils.isEmpty(card.getMobilePhone())) {
            findViewById(R.id.rl_phone).setVisibility(View.GONE);
        } else {
            tvMobilePhone.setText(card.getMobilePhone());
        }
        NetLoadImageView bankIcon = findViewById(R.id.iv_bank_icon);
        bankIcon.defaultRes(card.getIconDefaultRes()).setImageUrl(card.getIconUrl());
        TextView bankName = findViewById(R.id.tv_bank_name);
        bankName.setText(card.bankName);

        TextView tvCardType = findViewById(R.id.tv_bank_type);
        // Before Lollipop the card type text uses a monospace italic face; later versions keep the
        // face set in the layout.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tvCardType.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        }
        tvCardType.setText(Card.getCardDesFromCardType(card.cardType));

        TextView bankNum = findViewById(R.id.tv_bank_num);
        bankNum.setText(card.cardNoTail);

        findViewById(R.id.tv_cancel_card).setOnClickListener(cancelListener);

        // The bank colour may come with or without a leading "#": "1a2b3c" becomes "#1a2b3c", and
        // an empty value falls back to "#ff5b5b". Color.parseColor then reads the resulting
        // string.
        String color;
        if (!TextUtils.isEmpty(card.bankStyleColor)) {
            if (card.bankStyleColor.startsWith("#")) {
                color = card.bankStyleColor;
            } else {
                color = "#" + card.bankStyleColor;
            }
        } else {
            color = "#ff5b5b";
        }
        findViewById(R.id.rl_item_bankcard).setBackgroundColor(Color.parseColor(color));
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void rightClick() {
                    JSONObject json = new JsonBuilder().build();
                    LogicUtil.jsonPut(json, "quickPayId", card.getBankQuickPayId());
                    HttpClient.startRequest("delete_card.htm", json, false, WalletBankCardDetailActivity.this, new NetCallback<Object>() {
                        @Override
                        public void success(FragmentActivity activity, Object result) {
                            // The toast is shown only when the card has a quick-pay id, but the
                            // broadcast and close happen on every success.
                            if (!TextUtils.isEmpty(card.getBankQuickPayId())) {
                                ToastUtil.show(activity, "解绑成功");
                            }

                            // The broadcast uses the action that both account detail pages
                            // register for, so they mark a refresh and reload their balances.
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplication());
                            if (localBroadcastManager != null) {
                                Intent intent = new Intent("epaysdk.wallet.refresh");
                                localBroadcastManager.sendBroadcast(intent);
                            }

                            // The page closes only after a successful delete; on failure it stays
                            // open.
                            finish();
                        }
                    });
                }

                @Override
                public String getMsg() {
                    return "是否确定解绑该银行卡？";
                }
            }).show(getSupportFragmentManager(), "cancel_card");
        }
    };

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Puts the card under the same extra key that onCreateSdkActivity reads back as a Parcelable.
     */
    public static void start(Context context, Card card) {
        Intent intent = new Intent(context, WalletBankCardDetailActivity.class);
        intent.putExtra("goto_bank_detail_info_json", card);
        context.startActivity(intent);
    }
}
