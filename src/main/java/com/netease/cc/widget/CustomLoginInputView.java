/*
 * Builds a login input row from a layout holding an EditText and a delete image. The constructor
 * wires an InputTextWatcher and a DeleteClickListener, both given this view. It then applies XML
 * attributes for IME action, input type, hint and maximum length. getText, setText and
 * setSelection forward to the EditText; when it is null they do nothing, and getText returns an
 * empty string.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import meltefen.DeleteClickListener;
import meltefen.InputTextWatcher;
import meltefen.StringUtil;

import com.netease.ccrecordlivesdk.R;

public class CustomLoginInputView extends RelativeLayout
{
    
    public interface CustomInputContentChangeListener
    {
        void onContentChanged();
    }
    
    public ImageView deleteButton;
    public EditText editText;
    public CustomInputContentChangeListener inputChangeListener;
    
    public CustomLoginInputView(Context context) {
        // Null attributes make every lookup return its default, so none of the optional settings
        // apply.
        this(context, null);
    }
    
    public EditText getEditText() {
        return editText;
    }
    
    public String getText() {
        if (editText == null) {
            return "";
        }
        return editText.getText().toString();
    }
    
    public void setCustomInputContentChangeListener(CustomInputContentChangeListener inputChangeListener) {
        this.inputChangeListener = inputChangeListener;
    }
    
    public void setSelection(int index) {
        if (editText == null) {
            return;
        }
        // Clamped only from above: with 5 characters, index 8 becomes 5.
        editText.setSelection(getText().length() < index ? getText().length() : index);
    }
    
    public void setText(String text) {
        if (editText == null) {
            return;
        }
        editText.setText(text);
    }
    
    public CustomLoginInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this as root, so the children join this layout and findViewById can reach
        // them.
        RelativeLayout.inflate(context, R.layout.ccrlsdk_view_custom_login_input, this);
        editText = findViewById(R.id.edit_text);
        deleteButton = findViewById(R.id.img_delete_input);
        editText.addTextChangedListener(new InputTextWatcher(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        
        // 读取layout属性
        TypedArray type = context.getTheme()
                                 .obtainStyledAttributes(attrs, R.styleable.CustomLoginInputView, 0, 0);
        
        // Any exception while applying attributes is swallowed and the settings after it are
        // skipped; the TypedArray is recycled in finally either way.
        try {
            int imeType = type.getInt(R.styleable.CustomLoginInputView_edit_ime_action, 0);
            // 2 selects NEXT and 1 selects DONE; any other value keeps the layout's IME option.
            if (imeType == 2) {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            else if (imeType == 1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            
            int editType = type.getInt(R.styleable.CustomLoginInputView_edit_input_type, 0);
            // 1 selects numbers and 2 a password; other values keep the layout's input type.
            if (editType == 1) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else if (editType == 2) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            
            String text = type.getString(R.styleable.CustomLoginInputView_edit_hint);
            if (StringUtil.isNotEmptyOrNull(text)) {
                editText.setHint(text);
            }
            
            // 获取限制长度
            int maxLength = type.getInteger(R.styleable.CustomLoginInputView_edit_max_length, -1);
            
            // 限制长度不小于0时才设置
            if (maxLength >= 0) {
                // setFilters replaces any filters the layout already set on the EditText.
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            }
        }
        catch (Exception e) {
            
        }
        finally {
            // 建议回收使用完的TypedArray
            type.recycle();
        }
    }
    
}
