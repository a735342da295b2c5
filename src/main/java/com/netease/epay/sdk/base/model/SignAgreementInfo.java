/*
 * Holds one agreement's title and address and builds the display text that follows a leading
 * phrase with a list of agreements as clickable links. Each title is wrapped in 《》 unless it
 * already contains 《. Tapping a title opens its address in WebViewActivity, or reports an error
 * code when the address is empty. toString returns the JSON form built by toJSONObject.
 */
package com.netease.epay.sdk.base.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.List;

import org.json.JSONObject;

public class SignAgreementInfo {

    public String agreementTitle;
    public String agreementAddress;

    /**
     * Same as the four-argument form, with no separator added.
     */
    public static CharSequence toLinkableText(Context context, String pre, List<SignAgreementInfo> uniSignAgreements) {
        return toLinkableText(context, pre, uniSignAgreements, null);
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        LogicUtil.jsonPut(jo, "agreementTitle", agreementTitle);
        LogicUtil.jsonPut(jo, "agreementAddress", agreementAddress);
        return jo;
    }

    public String toString() {
        return toJSONObject().toString();
    }

    public static SpannableStringBuilder toLinkableText(Context context, String pre, List<SignAgreementInfo> uniSignAgreements, String separator) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(pre);
        if (uniSignAgreements != null && !uniSignAgreements.isEmpty()) {
            for (int i = 0; i < uniSignAgreements.size(); i++) {
                SignAgreementInfo item = uniSignAgreements.get(i);
                String title = item.agreementTitle;
                String url = item.agreementAddress;
                // For example, 服务协议 becomes 《服务协议》, while a title that already contains 《 is kept
                // as it is.
                if (!title.contains("《")) {
                    title = String.format("《%s》", title);
                }
                SpannableString spannableString = new SpannableString(title);
                // The span covers the whole title, including the brackets, so all of it is
                // tappable and drawn in the link color.
                spannableString.setSpan(new EpayClickableSpan(false, ContextCompat.getColor(context, R.color.epaysdk_v2_text_link)) {
                    @Override
                    public void onClick(View widget) {
                        // The url is checked on each tap, not when the text is built, so an empty
                        // address still gives a link that only reports an error.
                        if(!TextUtils.isEmpty(url)) {
                            WebViewActivity.launch(context, url);
                        } else {
                            ExceptionUtil.uploadSentry("EP01F6");
                        }
                    }
                }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            }
            // The separator is added once after the last title, not between titles, and only when
            // the list is non-empty.
            if (!TextUtils.isEmpty(separator)) {
                builder.append(separator);
            }
        }
        return builder;
    }
}
