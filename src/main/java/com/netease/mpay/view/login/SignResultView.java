/*
 * Shows the outcome of a sign-only or sign-and-pay flow as one of three panels: success, failure
 * or unknown. initViews() hides the shared go-back and close controls and wires each panel's
 * buttons. showState() then makes exactly one panel visible, hides the other two and fills its
 * texts from string resources; caller-supplied tips are used only on failure. The view carries no
 * data and passes null as its data item.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

public class SignResultView extends BaseView<Void, SignResultView.SignResultListener> {

    /**
     * Pairs each result (success, failure or unknown) with whether a payment was part of the flow.
     * The pay variants differ only in the strings they show.
     */
    public enum SignState {
        SIGN_ONLY_SUCCESS,
        SIGN_ONLY_FAILURE,
        SIGN_ONLY_UNKNOWN,
        SIGN_PAY_SUCCESS,
        SIGN_PAY_FAILURE,
        SIGN_PAY_UNKNOWN,
    }

    /**
     * onRefresh() is fired by the unknown panel's refresh button; every dismiss goes through the
     * inherited onDismiss().
     */
    public interface SignResultListener extends PresenterCallback {
        void onRefresh();
    }

    private ViewGroup signSuccessView;
    private ViewGroup signFailureView;
    private ViewGroup signUnknownView;

    public SignResultView(Activity activity,
                          SignResultListener listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_result);
    }

    @Override
    void initViews() {
        // Both shared controls are hidden so the panels' own buttons are the only way out; show()
        // made them visible just before this call.
        goBackView.setVisibility(View.GONE);
        closeWindowView.setVisibility(View.GONE);

        // The success and failure panels each have an OK button that dismisses. A listener null
        // check guards each click handler.
        signSuccessView = activity.findViewById(R.id.netease_mpay__sign_success);
        signSuccessView.findViewById(R.id.netease_mpay__ok).setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }.enableCustomListener()
        );

        signFailureView = activity.findViewById(R.id.netease_mpay__sign_failure);
        signFailureView.findViewById(R.id.netease_mpay__ok).setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }.enableCustomListener()
        );

        // The unknown panel offers a close button, which dismisses, and a refresh button, which
        // calls listener.onRefresh().
        signUnknownView = activity.findViewById(R.id.netease_mpay__sign_unknown);
        signUnknownView.findViewById(R.id.netease_mpay__close).setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }.enableCustomListener()
        );
        signUnknownView.findViewById(R.id.netease_mpay__refresh).setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                }.enableCustomListener()
        );
    }

    /**
     * Must run after show(), because the panel fields are assigned in initViews(). In failure
     * states, null or empty tips fall back to a default string. For example, SIGN_PAY_FAILURE with
     * tips "" shows netease_mpay__sign_pay_defeat_tips. Success and unknown states ignore tips.
     * Unknown states set only the result text and leave that panel's description as laid out.
     */
    public void showState(SignState state, String tips) {
        switch (state) {
            case SIGN_ONLY_SUCCESS:
                signSuccessView.setVisibility(View.VISIBLE);
                ((TextView) signSuccessView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_success);
                ((TextView) signSuccessView.findViewById(R.id.netease_mpay__description_text)).setText(R.string.netease_mpay__sign_success_tips);
                signFailureView.setVisibility(View.GONE);
                signUnknownView.setVisibility(View.GONE);
                break;
            case SIGN_ONLY_FAILURE:
                signFailureView.setVisibility(View.VISIBLE);
                ((TextView) signFailureView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_defeat);
                // TextUtils.isEmpty treats both null and "" as empty, so either gives the default
                // text.
                if (TextUtils.isEmpty(tips)) {
                    tips = PluginHelper.getString(activity, R.string.netease_mpay__sign_defeat_tips);
                }
                ((TextView) signFailureView.findViewById(R.id.netease_mpay__description_text)).setText(tips);
                signSuccessView.setVisibility(View.GONE);
                signUnknownView.setVisibility(View.GONE);
                break;
            case SIGN_ONLY_UNKNOWN:
                signUnknownView.setVisibility(View.VISIBLE);
                ((TextView) signUnknownView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_unknown);
                signFailureView.setVisibility(View.GONE);
                signSuccessView.setVisibility(View.GONE);
                break;
            // Uses the same panel as SIGN_ONLY_SUCCESS; only the title and description strings
            // change.
            case SIGN_PAY_SUCCESS:
                signSuccessView.setVisibility(View.VISIBLE);
                ((TextView) signSuccessView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_pay_success);
                ((TextView) signSuccessView.findViewById(R.id.netease_mpay__description_text)).setText(R.string.netease_mpay__sign_pay_success_tips);
                signFailureView.setVisibility(View.GONE);
                signUnknownView.setVisibility(View.GONE);
                break;
            case SIGN_PAY_FAILURE:
                signFailureView.setVisibility(View.VISIBLE);
                ((TextView) signFailureView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_pay_defeat);
                if (TextUtils.isEmpty(tips)) {
                    tips = PluginHelper.getString(activity, R.string.netease_mpay__sign_pay_defeat_tips);
                }
                ((TextView) signFailureView.findViewById(R.id.netease_mpay__description_text)).setText(tips);
                signSuccessView.setVisibility(View.GONE);
                signUnknownView.setVisibility(View.GONE);
                break;
            // Unknown results hide both other panels, which leaves refresh and close as the only
            // choices.
            case SIGN_PAY_UNKNOWN:
                signUnknownView.setVisibility(View.VISIBLE);
                ((TextView) signUnknownView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_pay_unknown);
                signFailureView.setVisibility(View.GONE);
                signSuccessView.setVisibility(View.GONE);
                break;
        }
    }
}
