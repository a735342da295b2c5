/*
 * Builds auto-complete suggestions for an email field and attaches them as a text watcher, which
 * it returns so callers can detach it. On each change the watcher creates a new adapter. The
 * adapter first holds organization words whose lowercase form starts with the input, then a
 * user@domain candidate for each domain that still prefix-matches the input, skipping any already
 * taken from the word list. isTablet is a separate helper that classifies the screen by
 * orientation and size class.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.WidgetUtils;

import java.util.HashSet;
import java.util.Set;

public class EmailSuggestions {
    /**
     * Used whenever the caller passes null domains.
     */
    private static final String defaultDomains[] = new String[]{"163.com", "qq.com", "126.com", "yeah.net", "sina.com"};

    public static TextWatcher bindEmailSuggestions(final Context context, final AutoCompleteTextView editText, final int layoutResId, final Integer textViewResId, final String[] organizationWordList, String[] domains) {
        if (null == domains) domains = defaultDomains;
        final String[] finalDomains = domains;
        // Restricts the field to ASCII input before the watcher is attached.
        UiUtils.setNonAsciiFilter(editText);

        final TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A fresh adapter is built on every change, and setAdapter below replaces the
                // previous one.
                final String textInput = s.toString();
                ArrayAdapter<String> adapter = null;
                // A null text-view id selects the constructor that treats the whole item layout as
                // the text view.
                if (null == textViewResId) {
                    adapter = new ArrayAdapter<>(context, layoutResId);
                } else {
                    adapter = new ArrayAdapter<>(context, layoutResId, textViewResId);
                }
                Set<String> addEmails = new HashSet<>();
                // Lowercase copies of the matched words, used to keep domain candidates from
                // duplicating them regardless of case.
                Set<String> addFinalEmails = new HashSet<>();
                if (organizationWordList != null) {
                    for (String word : organizationWordList) {
                        if (WidgetUtils.toLowerEnglish(word).startsWith(WidgetUtils.toLowerEnglish(textInput))) {
                            adapter.add(word);
                            addEmails.add(word);
                            addFinalEmails.add(WidgetUtils.toLowerEnglish(word));
                        }
                    }
                }
                String[] userDomain = textInput.split("@");
                String userName = "";
                if (userDomain.length >= 1) userName = userDomain[0];
                if (!userName.equals("")) {
                    for (String domain : finalDomains) {
                        String emailName = userName + "@" + domain;
                        String finalEmailName = WidgetUtils.toLowerEnglish(emailName);
                        if (!addFinalEmails.contains(finalEmailName) && finalEmailName.startsWith(WidgetUtils.toLowerEnglish(textInput)))
                            adapter.add(emailName);
                    }
                }
                editText.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    /**
     * Returns true when the display is taller than it is wide or its size class is above SMALL, so
     * a small-screen device held in portrait also counts.
     */
    public static boolean isTablet(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenLayout = activity.getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout before comparing with the size constants.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        return metrics.widthPixels < metrics.heightPixels || screenLayout > Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
}
