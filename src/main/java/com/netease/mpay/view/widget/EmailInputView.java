/*
 * Drives an auto-completing email field on a login panel. It binds domain suggestions, keeps a
 * clear button in step with focus and text, and sizes the suggestion dropdown to at most four
 * rows. While the dropdown is up it switches the window's soft-input mode, and it restores the
 * saved mode when the dropdown closes. Every text change goes through afterTextChanged. That
 * handler refreshes the clear button, may start a polling task that keeps dismissing the dropdown,
 * and recomputes the dropdown height from the adapter count. Picking a suggestion writes it back
 * through setEmail and notifies the callback.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.Scheduler;

import org.json.JSONObject;

public class EmailInputView extends EmailFieldBase {

    private AutoCompleteTextView emailInput;
    private View clearButton;

    private TextWatcher suggestionWatcher;
    private EmailInputCallback callback;
    private Activity activity;
    /**
     * Captured once at construction, before any change here, so the dismiss listener can put the
     * window back to the mode it had before this view touched it.
     */
    private int originalSoftInputMode;
    /**
     * The mode applied while the dropdown is being sized; it is set to ADJUST_NOTHING here and not
     * reassigned in this class.
     */
    private int adjustMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

    public EmailInputView(Activity activity, View loginInputPanel, EmailInputCallback callback, View.OnClickListener editorActionClickListener, JSONObject phoneConfig) {
        super((EditText) loginInputPanel.findViewById(R.id.netease_mpay__urs_email), loginInputPanel.findViewById(R.id.netease_mpay__delete), editorActionClickListener, phoneConfig);
        this.activity = activity;
        this.callback = callback;
        originalSoftInputMode = activity.getWindow().getAttributes().softInputMode;
        emailInput = loginInputPanel.findViewById(R.id.netease_mpay__urs_email);
        emailInput.setDropDownAnchor(R.id.netease_mpay__account_anchor);
        clearButton = loginInputPanel.findViewById(R.id.netease_mpay__delete);
        // Null word list and null domains make EmailSuggestions fall back to its default domain
        // list; the returned watcher is kept so it can be detached.
        suggestionWatcher = EmailSuggestions.bindEmailSuggestions(loginInputPanel.getContext(), emailInput, R.layout.netease_mpay__login_dropdown_urs_email_item, R.id.netease_mpay__login_username, null, null);
        // When isTablet is false the suggestion watcher is removed at once, so typing no longer
        // rebuilds the suggestion adapter.
        if(!EmailSuggestions.isTablet(this.activity)){
            emailInput.removeTextChangedListener(suggestionWatcher);
        }

        emailInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // By the time this listener runs, AutoCompleteTextView has already replaced the
                // field text with the chosen item, so reading the field yields the selection.
                String selectedUsername = emailInput.getText().toString();
                // Because the text already equals the selection, setEmail skips setText and only
                // refreshes the clear button and starts the dismiss polling.
                EmailInputView.this.setEmail(selectedUsername, true);
                if (null != EmailInputView.this.callback) {
                    EmailInputView.this.callback.onEmailSelected();
                }
            }
        });

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                updateClearButton();
            }
        });
        // A tap brings the cursor back, since other code may have hidden it.
        emailInput.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                emailInput.setCursorVisible(true);
            }
        }.enableCustomListener());
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateClearButton();
                if (looksLikeEmail()) showDropdownDelayed();
                // No adapter or an empty one means there is no dropdown to size, so the height and
                // soft-input steps are skipped.
                if (null == emailInput || null == emailInput.getAdapter() || emailInput.getAdapter().getCount() <= 0) {
                    return;
                }
                int itemHeight = EmailInputView.this.activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__list_autocomplete_item_height);
                int dividerHeigth = EmailInputView.this.activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__line_05_height);
                // Height is rows times item height plus dividers between rows, capped at four
                // rows; with item 40 and divider 1: one item gives 40, two give 81, three give
                // 122, and five or more give 163.
                int height = itemHeight;
                int itemCount = emailInput.getAdapter().getCount();
                if (itemCount == 1) {
                    dividerHeigth = 0;
                } else if (itemCount == 2) {
                    height = 2 * height;
                } else if (itemCount == 3) {
                    height = 3 * height;
                    dividerHeigth = 2 * dividerHeigth;
                } else {
                    height = 4 * height;
                    dividerHeigth = 3 * dividerHeigth;
                }
                height += dividerHeigth;
                emailInput.setDropDownHeight(height);
                // The soft-input switch is limited to API 17 and up, the same level at which the
                // dismiss listener that restores the mode is registered.
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    setSoftInput(adjustMode);
                }
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Dismissing the dropdown, including the forced dismissals from the polling task,
            // restores the mode saved at construction.
            emailInput.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setSoftInput(originalSoftInputMode);
                }
            });
        }
        // Clearing empties the text, hides the button directly and then starts the same dismiss
        // polling used after typing.
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                emailInput.setText("");
                clearButton.setVisibility(View.GONE);
                showDropdownDelayed();
            }
        }.enableCustomListener());
    }

    /**
     * Only acts on API 17 and up; any exception from the window call is logged and swallowed, so
     * the caller never sees a failure.
     */
    private void setSoftInput(int softInput){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            try{
                activity.getWindow().setSoftInputMode(softInput);
            }catch(Exception e){
                Logger2.logError(e);
            }
        }
    }

    // 轮询收起下拉框，直到下拉框出现过又消失或超过maxVisibleTime
    private void scheduleDropdownCheck(final long maxVisibleTime) {
        // Taken once, so every interval and the time limit below are measured from when polling
        // was scheduled.
        final long start = SystemClock.elapsedRealtime();
        new Scheduler.PollingTask() {
            private boolean wasShowing = false;
            private boolean finished = false;

            @Override
            protected long nextInterval(){
                // The returned interval grows with elapsed time: 1 under 25 ms, 3 under 100 ms,
                // then 6.
                if (SystemClock.elapsedRealtime() - start < 25) return 1;
                if (SystemClock.elapsedRealtime() - start < 100) return 3;
                return 6;
            }

            @Override
            protected boolean isFinished(){
                // Polling ends when maxVisibleTime ms have passed or when onTick has seen the
                // popup appear and then vanish.
                return SystemClock.elapsedRealtime() - start > maxVisibleTime || finished;
            }

            @Override
            protected void onTick(){
                // Each tick records whether the popup was showing and then dismisses it anyway;
                // finished is set on the first tick that finds it hidden after a tick that found
                // it showing.
                if (emailInput.isPopupShowing()) {
                    wasShowing = true;
                } else if (wasShowing) {
                    finished = true;
                }
                emailInput.dismissDropDown();
            }
        };
    }

    /**
     * Null clears the field; an unchanged value skips setText so the text watchers are not fired
     * again for the same text.
     */
    private void setEmail(String email, boolean forceShowDropdown) {
        if (null == email) {
            emailInput.setText("");
        } else if (!emailInput.getText().toString().equals(email)) {
            emailInput.setText(email);
        }
        updateClearButton();
        if (forceShowDropdown) showDropdownDelayed();
    }

    private boolean looksLikeEmail() {
        String email = null == emailInput ? "" : emailInput.getText().toString().trim();
        return !TextUtils.isEmpty(email) && email.contains("@") && email.endsWith("com");
    }

    private void showDropdownDelayed(){
        // Caps the dismiss polling at 700 ms.
        scheduleDropdownCheck(700);
    }

    private void updateClearButton() {
        String emailInputText = emailInput.getText().toString();
        // The button shows only while the field is focused and non-empty; losing focus hides it
        // even when text remains.
        if (emailInput.isFocused() && emailInputText != null && !emailInputText.equals("")) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public String getEmail() {
        // Feeds the base class's getText back through its setText before reading the field.
        EmailInputView.this.setText(EmailInputView.this.getText());
        return emailInput.getText().toString();
    }

    /**
     * Lets the owner react after the user picks an entry from the suggestion dropdown.
     */
    public interface EmailInputCallback {
        public void onEmailSelected();
    }
}
