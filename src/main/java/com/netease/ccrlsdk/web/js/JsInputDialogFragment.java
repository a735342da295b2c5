/*
 * Asks the user for text on behalf of a web page request and posts the result on the default
 * EventBus as an InputCallbackEvent tagged with the request key. showInputDialog stores the key,
 * default text, hint and input-type code in fields and shows the dialog. The fields are written to
 * and restored from the saved-state bundle across recreation. onCreateView configures the editor
 * from those fields. submitInput posts the typed text and dismisses the dialog.
 */
package com.netease.ccrlsdk.web.js;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import meltefen.InputCallbackEvent;
import meltefen.JsInputDialogClickListener;
import meltefen.JsInputEditorActionListener;
import meltefen.StringUtil;

import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

public class JsInputDialogFragment extends DialogFragment {

    public View rootView;
    public FrameLayout contentLayout;
    public EditText inputEdit;
    public TextView confirmView;
    public TextView cancelView;
    
    public String requestKey;
    public String defaultText;
    public String hintText;
    public int inputType;

    public JsInputDialogFragment() {
    }
    
    public void showInputDialog(FragmentManager fragmentManager, String requestKey, String defaultText, String hintText, int inputType) {
        // Shows nothing when the manager is null or a fragment with this class's simple name as
        // its tag is already present. In that case the arguments of the second call are dropped.
        if (null != fragmentManager && fragmentManager.findFragmentByTag(JsInputDialogFragment.class.getSimpleName()) == null) {
            this.requestKey = requestKey;
            this.defaultText = defaultText;
            this.hintText = hintText;
            this.inputType = inputType;
            super.show(fragmentManager, JsInputDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request values live only in fields, not in fragment arguments. Without this restore,
        // a recreated dialog would post under a null key with input type 0.
        if (null != savedInstanceState) {
            requestKey = savedInstanceState.getString("requestKey");
            defaultText = savedInstanceState.getString("defaultText");
            hintText = savedInstanceState.getString("hintText");
            inputType = savedInstanceState.getInt("inputType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("requestKey", requestKey);
        outState.putString("defaultText", defaultText);
        outState.putString("hintText", hintText);
        outState.putInt("inputType", inputType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns a plain Dialog with the RoomChatDialog style; its content comes from
        // onCreateView.
        return new Dialog(getActivity(), R.style.RoomChatDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ccrlsdk_fragment_js_input_dialog, null);
        contentLayout = rootView.findViewById(R.id.fl_content);
        inputEdit = rootView.findViewById(R.id.input_content);
        confirmView = rootView.findViewById(R.id.text_confirm);
        cancelView = rootView.findViewById(R.id.text_cancel);
        if (null != inputEdit) {
            // 0 keeps the layout's input type but allows up to 4 lines. 1 is multi-line text with
            // up to 4 lines. 2 is a text password. 3 is a decimal number. Any other code leaves
            // the layout's settings untouched.
            switch (inputType) {
                case 0:
                    inputEdit.setSingleLine(false);
                    inputEdit.setMaxLines(4);
                    break;
                case 1:
                    inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    inputEdit.setSingleLine(false);
                    inputEdit.setMaxLines(4);
                    break;
                case 2:
                    inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case 3:
                    inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
            }
        }
        
        // The hint is set only for a non-empty string, leaving the layout's hint otherwise.
        if (StringUtil.isNotEmptyOrNull(hintText)) {
            inputEdit.setHint(hintText);
        }
        
        // Places the cursor after the default text, e.g. "abc" gets selection 3. An empty string
        // is still applied.
        if (null != defaultText) {
            inputEdit.setText(defaultText);
            inputEdit.setSelection(defaultText.length());
        }
        
        // Focus on the editor lets the visible soft-input mode set in onViewCreated open the
        // keyboard for it.
        inputEdit.requestFocus();
        inputEdit.setOnEditorActionListener(new JsInputEditorActionListener(this));
        // The same listener instance receives clicks on the content frame and on both buttons.
        contentLayout.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        return rootView;
    }

    public View.OnClickListener clickListener = new JsInputDialogClickListener(this);
    
    /**
     * Posts the current text, which may be empty, under the stored requestKey. If the editor was
     * never created, nothing is posted, but the dialog is dismissed in both cases.
     */
    public static void submitInput(JsInputDialogFragment dialog) {
        if (null != dialog.inputEdit) {
            String inputText = dialog.inputEdit.getText().toString();
            EventBus.getDefault().post(new InputCallbackEvent(dialog.requestKey, inputText));
        }
        dialog.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getDialog is non-null here because onCreateDialog always builds one. The keyboard is
        // shown and the window resizes above it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
