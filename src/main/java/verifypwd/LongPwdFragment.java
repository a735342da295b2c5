/*
 * Long-password screen: the text in the field is MD5-hashed and passed to submitPassword when the
 * done button is pressed, so the validator chosen by the parent class receives the digest, not the
 * plain text. The field shows a clean-up icon on its right once it holds text, and the done button
 * is bound to the field through EditBindButtonUtil. A tips link routes to the resetPwd controller
 * with the activity's reset callback. The parent builds the view from getLayoutId, and this class
 * wraps it in a MockDialogFragmentLayout.
 */
package verifypwd;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

public class LongPwdFragment extends VerifyPwdFragment implements View.OnClickListener, IFullScreenDialogFragment {

    private EditText pwdInput;
    private TextView tipsButton,tipsText;

    TextWatcher textWatcher = new SimpleTextWatcher(){
        // Swaps the right-hand drawable as the text changes: an empty field drops every compound
        // drawable, and any text shows the clean-up icon at its intrinsic size.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s == null || s.length() == 0){
                pwdInput.setCompoundDrawables(null, null, null, null);
            }else{
                Drawable drawable = getResources().getDrawable(R.drawable.epaysdk_icon_cleanup);
                pwdInput.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }
    };

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates getLayoutId's layout and picks the validator, so the views looked up
        // below exist only after this call.
        View content = super.onCreateView(inflater, container, savedInstanceState);

        Button btnDone = content.findViewById(R.id.btn_done);
        tipsText = content.findViewById(R.id.tv);
        btnDone.setText("\u786e \u5b9a");
        btnDone.setOnClickListener(this);

        pwdInput = content.findViewById(R.id.et_paypwd_input_pwd);
        pwdInput.addTextChangedListener(textWatcher);
        EditBindButtonUtil bindUtil = new EditBindButtonUtil(btnDone);
        bindUtil.addEditText(pwdInput);

        tipsButton = content.findViewById(R.id.tvTips);
        tipsButton.setOnClickListener(this);

        // An optional tips argument replaces the layout's default text; getArguments must not be
        // null here.
        String tips = getArguments().getString("tips");
        if(!TextUtils.isEmpty(tips)){
            tipsText.setText(tips);
        }

        forceShowKeyboard(pwdInput);

        return new MockDialogFragmentLayout(getActivity(), content);
    }

    @Override
    public void clearInput() {
        pwdInput.setText("");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_done){
            submitPassword(DigestUtil.getMD5(pwdInput.getText().toString()));
        }
        else if(v.getId() == R.id.tvTips) {
            // The cast needs the host to be a VerifyPwdActivity, and the reset flow reports back
            // through that activity's resetPwdCallback.
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), ((VerifyPwdActivity) getActivity()).resetPwdCallback());
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.epaysdk_frag_wlaat_check_longpwd;
    }
}
