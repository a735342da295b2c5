/*
 * Shows a row of email domain suggestions under the floating input. Tapping one replaces
 * everything from the first "@" onward with that domain, writes the result into the floating
 * editor and the target field, and confirms. Domains are normalized once in the constructor. If
 * there are none, the suggestion row stays hidden and the spacer shows instead. When the window
 * gains focus, the row is centered if it is narrower than the screen and left-aligned otherwise.
 * The password eye is always hidden here, whatever the input type.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

public class EmailAutoCompleteEditor extends FloatEditor {
    /**
     * Normalized suggestions, each starting with "@"; null and empty input entries are skipped.
     */
    private ArrayList<String> emailDomains = new ArrayList<>();

    EmailAutoCompleteEditor(Context context, EditText text, int maxLength, String[] emailDomains) {
        super(context, text, maxLength);

        if (emailDomains != null) {
            for (String domain : emailDomains) {
                if (!TextUtils.isEmpty(domain)) {
                    domain = domain.trim();
                    // For example " 163.com " becomes "@163.com", while "@qq.com" is kept as is.
                    this.emailDomains.add(domain.startsWith("@") ? domain : "@".concat(domain));
                }
            }
        }

        final View space = findViewById(R.id.netease_mpay__space);
        final View autoComplete = findViewById(R.id.netease_mpay__input_auto_complete);
        // The base constructor hides the suggestion row and shows the spacer; this branch swaps
        // that when there is at least one domain.
        if (this.emailDomains.size() > 0) {
            final LinearLayout contairner = findViewById(R.id.netease_mpay__input_auto_complete_container);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (final String domain : this.emailDomains) {
                View view  = inflater.inflate(R.layout.netease_mpay__auto_complete_email_domain, null);
                RelativeLayout layout = (RelativeLayout) view;

                TextView textView = layout.findViewById(R.id.netease_mpay__input_auto_complete_domain);
                textView.setText(domain);

                textView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        String content = editor.getText().toString();
                        if (!TextUtils.isEmpty(content) && content.contains("@")) {
                            content = content.substring(0, content.indexOf("@"));
                        }

                        if (null != content) {
                            content += domain;
                            // Both fields are set through setTextLimited, so the joined address is
                            // cut to maxLength the same way typed text is.
                            setTextLimited(editor, content);
                            setTextLimited(targetText, content);

                            // Runs the IME callback against the target, hides the keyboard and
                            // dismisses the editor.
                            onConfirm();
                        }
                    }
                });
                contairner.addView(view);
            }

            autoComplete.setVisibility(View.VISIBLE);
            space.setVisibility(View.GONE);
        } else {
            autoComplete.setVisibility(View.GONE);
            space.setVisibility(View.VISIBLE);
        }

        // The base class shows the eye for password input types; this editor hides it regardless.
        View eye = findViewById(R.id.netease_mpay__input_eye);
        eye.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Widths are only meaningful after layout, so the check runs when focus arrives rather
        // than in the constructor.
        if (hasFocus) {
            LinearLayout autoCompleteContair = findViewById(R.id.netease_mpay__input_auto_complete_container);
            WindowManager wManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wManager.getDefaultDisplay().getSize(point);

            int gravity = Gravity.CENTER;
            // For example, a container 1200 px wide on a 1080 px screen does not fit, so it
            // switches to LEFT | CENTER_VERTICAL.
            if (point.x > autoCompleteContair.getWidth()) {
                // the container fits the screen, so it stays centered
            } else {
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) autoCompleteContair.getLayoutParams();
            // Compares the current horizontal gravity with the wanted one, so the layout params
            // are reassigned only when the choice actually changes.
            boolean center = (layoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
            if (center != (gravity == Gravity.CENTER)) {
                Logger2.log("change the auto complete layout gravity");
                layoutParams.gravity = gravity;
                autoCompleteContair.setLayoutParams(layoutParams);
            }
        }
    }
}
