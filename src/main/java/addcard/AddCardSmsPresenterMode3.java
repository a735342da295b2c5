package addcard;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SMS step of checking a card the user has (mode 3): the bank's code for the card proves the
 * card is his, and the card flow ends with it checked; nothing is bound.
 */
public class AddCardSmsPresenterMode3 extends AddCardSmsPresenter {
    private SendSmsButton sendSmsButton;
    private TextView topInfoText;

    public AddCardSmsPresenterMode3(AddCardSmsFragment fragment) {
        super(fragment);
    }

    @Override
    public void onViewReady() {
        fragment.showTopGuide();
        sendSmsButton = activity.findViewById(R.id.btn_send_sms);
        topInfoText = activity.findViewById(R.id.tv_addcardsms_top_info);
        sendSmsButton.setListener(this);
        sendSmsButton.sendSms(false);
    }

    @Override
    public void sendSms() {
        JSONObject params = AddOrVerifyCardController.newParamsBuilder().build();
        Map<String, String> sensitive = new HashMap<>();
        sensitive.put("cardNo", cardNumber);
        sensitive.put("mobilePhone", phone);
        sensitive.put("cardAccountName", accountName);
        sensitive.put("certNo", certNum);
        LogicUtil.encryptSignParams(params, sensitive);
        LogicUtil.jsonPut(params, "bankId", bankId);
        HttpClient.startRequest("send_sign_authcode.htm", params, false, activity, new NetCallback<AddCardInfo>() {
            @Override
            public void success(FragmentActivity activity, AddCardInfo result) {
                if (!TextUtils.isEmpty(result.quickPayId)) {
                    quickPayId = result.quickPayId;
                }
                topInfoText.setText("验证码已发送至手机号：" + LogicUtil.formatPhoneNumber(phone));
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                sendSmsButton.resetColdTime();
            }
        });
    }

    @Override
    public void submitCode(String code) {
        JSONObject params = AddOrVerifyCardController.newParamsBuilder().build();
        JSONObject item = new JSONObject();
        LogicUtil.jsonPut(item, "validContent", code);
        LogicUtil.jsonPut(params, "phoneVVCValidItem", item);
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        HttpClient.startRequest("security_validate.htm", params, false, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity act, Object result) {
                CardActivityEvent checked = new CardActivityEvent();
                checked.quickPayId = quickPayId;
                checked.mobilePhone = phone;
                BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null, act);
                event.obj = checked;
                AddOrVerifyCardController controller = ControllerRouter.getController("card");
                if (controller != null) {
                    controller.deal(event);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                super.onUnhandledFail(act, response);
                fragment.clearSmsInput();
            }
        });
    }
}
