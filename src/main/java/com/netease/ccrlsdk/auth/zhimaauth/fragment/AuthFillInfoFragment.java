/*
 * Shows the real-name step either as a read-only wallet record or as a form for a name and an ID
 * number, and submits the form through the host activity. onCreateView parses the stored wallet
 * data and picks one of two view sets. Only the fields of that set are looked up, so the other
 * set's fields stay null. In form mode, onNameChanged and onIdChanged set two validity flags, and
 * updateNextButton recomputes the next-step button from both. submit checks the ID pattern before
 * passing both strings to the callback.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import meltefen.AppContextHolder;
import meltefen.AuthFillInfoClearClickListener;
import meltefen.AuthFillInfoClickHandler;
import meltefen.AuthFillInfoSubmitClickListener;
import meltefen.AuthFillInfoWatcherB;
import meltefen.AuthFillInfoWatcherC;
import meltefen.ClearTextClickListener;
import meltefen.LiveControlView;
import meltefen.ResourceHelper;
import meltefen.SyncRealNameListener;
import meltefen.ToastUtil2;

import com.netease.cc.auth.model.WalletRealNameModel;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.ccrecordlivesdk.R;

import java.util.regex.Pattern;

/**
 * 填写姓名和身份证，或使用钱包实名认证信息绑定
 */
public class AuthFillInfoFragment extends BaseFragment {

    //回调接口
    public LiveControlView callback;
    /**
     * These form-mode views are assigned only by initInputViews, so they stay null while the
     * wallet view set is shown.
     */
    public EditText realNameInput;         //名称
    public EditText identityInput;         // 身份证号码
    public TextView nextStepView;         // 下一步点击按钮
    public ImageView clearNameButton;      //名称清除
    public ImageView clearIdButton;      //身份证清除

    /*钱包实名绑定*/
    //使用钱包信息按钮
    public TextView useWalletView;
    //不使用钱包信息按钮
    public TextView notUseWalletView;
    //钱包实名姓名
    public TextView walletRealNameView;
    //钱包实名身份证号码
    public TextView walletIdentityView;

    //姓名是否填入字符
    public boolean mNameInputValid = false;
    //身份证是否为18位
    public boolean mIdInputValid = false;

    /**
     * These static accessors serve helper classes that hold only a fragment reference; getCallback
     * returns null after onDestroy.
     */
    public static LiveControlView getCallback(AuthFillInfoFragment fragment) {
        return fragment.callback;
    }

    public static ImageView getClearNameButton(AuthFillInfoFragment fragment) {
        return fragment.clearNameButton;
    }

    public static ImageView getClearIdButton(AuthFillInfoFragment fragment) {
        return fragment.clearIdButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement LiveControlView; any other activity makes this cast
        // throw ClassCastException.
        callback = (LiveControlView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = R.layout.ccrlsdk_fragment_zhima_auth_fill_info;
        View contentView = inflater.inflate(layoutRes, container, false);
        //获取钱包实名信息
        String walletInfo=RealNameConfig.getAuthWalletData();
        //保存钱包实名信息实体对像
        com.netease.cc.auth.model.WalletRealNameModel walletRealNameModel =  WalletRealNameModel.parseWalletRealNameInfoFromJsonStr(walletInfo);
        //钱包绑定实名认证信息是否有效
        if (WalletRealNameModel.valid(walletRealNameModel)){
            // A record that passes valid but is not usable falls back to the manual form, the same
            // as a missing or invalid record.
            if (walletRealNameModel.usable) {
                initWalletViews(contentView);
                // The wallet views get the shielded strings from shieldedName and shieldedNum, not
                // the record's raw fields.
                walletRealNameView.setText(walletRealNameModel.shieldedName());
                walletIdentityView.setText(walletRealNameModel.shieldedNum());
            } else {
                initInputViews(contentView);
            }
        }else {
            // Without a valid wallet record, the manual-entry form is used. The inputs, clear
            // buttons and next-step button are found and wired in initInputViews.
            initInputViews(contentView);
        }
        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initInputViews(View contentView){
        // This shows the form container and hides the wallet container, the reverse of what
        // initWalletViews does.
        contentView.findViewById(R.id.layout_fill_real_name).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.layout_waller_real_name).setVisibility(View.GONE);
        realNameInput = contentView.findViewById(R.id.et_real_name);
        identityInput = contentView.findViewById(R.id.et_identity_info);
        nextStepView = contentView.findViewById(R.id.tv_auth_next_step);
        clearNameButton = contentView.findViewById(R.id.img_delete_real_name);
        clearIdButton = contentView.findViewById(R.id.img_delete_identity_num);

        clearNameButton.setOnClickListener(new AuthFillInfoClearClickListener(this));
        clearIdButton.setOnClickListener(new ClearTextClickListener(this));

        realNameInput.addTextChangedListener(new AuthFillInfoWatcherB(this));
        identityInput.addTextChangedListener(new AuthFillInfoWatcherC(this));
        nextStepView.setOnClickListener(new AuthFillInfoClickHandler(this));
    }

    public void initWalletViews(View contentView){
        contentView.findViewById(R.id.layout_fill_real_name).setVisibility(View.GONE);
        contentView.findViewById(R.id.layout_waller_real_name).setVisibility(View.VISIBLE);
        useWalletView=contentView.findViewById(R.id.tv_use_wallet_info);
        notUseWalletView=contentView.findViewById(R.id.tv_not_use_wallet_info);
        walletRealNameView=contentView.findViewById(R.id.tv_wallet_real_name);
        walletIdentityView=contentView.findViewById(R.id.tv_wallet_identity_info);

        useWalletView.setOnClickListener(new SyncRealNameListener(this));
        notUseWalletView.setOnClickListener(new AuthFillInfoSubmitClickListener(this));
    }

    public void onNameChanged(CharSequence name) {
        // Any non-empty text counts as a valid name, so whitespace-only input such as "  " sets
        // the flag.
        mNameInputValid = isNotEmpty(name);
        updateNextButton();
    }

    public void onIdChanged(CharSequence id) {
        // Only the length is checked here, so any 18 characters, e.g. "abcdefghijklmnopqr", set
        // the flag; the digit pattern is checked later in submit.
        mIdInputValid = isValidIdLength(id);
        updateNextButton();
    }

    public final void updateNextButton() {
        // Both flags must be true. With a valid name, typing the 18th ID character enables the
        // button with white text. Deleting one character brings the length to 17, which disables
        // it and greys the text.
        if (mNameInputValid && mIdInputValid) {
            nextStepView.setEnabled(true);
            nextStepView.setTextColor(ResourceHelper.getColor(R.color.color_ffffff));
        } else {
            nextStepView.setEnabled(false);
            nextStepView.setTextColor(ResourceHelper.getColor(R.color.color_cccccc));
        }
    }

    /**
     * 实名提交
     */
    public void submit() {
        //合法的身份证：15位或18位，末位可为数字或字母
        String regIdPatternRegex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";//身份证正则表达式
        String identity = identityInput.getText().toString();
        // Pattern.matches needs the whole string to match: 15 or 18 characters, all digits except
        // the last, which may be a letter. So "12345678901234567X" passes and "1234567890123456X7"
        // fails.
        boolean matches = Pattern.matches(regIdPatternRegex, identity);
        if (matches){
            // On a match, the entered name and ID go to callback.showError before submitCertify is
            // called; the name itself is not checked here.
            callback.showError(realNameInput.getText().toString(), identityInput.getText().toString());
            callback.submitCertify();
        }else{
            // On a mismatch nothing is sent to the callback; a short toast with the ID-not-valid
            // string is shown, and both inputs keep their text.
            ToastUtil2.showText(AppContextHolder.getContext(), ResourceHelper.getString(R.string.ccrlsdk_rna_id_card_not_validate_toast), Toast.LENGTH_SHORT);
        }
    }

    public static boolean isNotEmpty(CharSequence text) {
        // This returns false for null or zero-length text and true for anything else.
        return !TextUtils.isEmpty(text) && text.length() > 0;
    }

    public static boolean isValidIdLength(CharSequence sequence) {
        // Null yields false; non-null text is valid only at exactly 18 characters, whatever they
        // are.
        return !TextUtils.isEmpty(sequence) && sequence.length() == 18;
    }
}
