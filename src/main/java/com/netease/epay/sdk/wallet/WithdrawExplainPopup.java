/*
 * Shows a drop-down popup below an anchor with the withdraw amount and the inspect amount, each
 * prefixed with the yuan sign, plus an optional explanation. The nested builder collects the three
 * strings, and build() hands them to the popup. show() inflates and fills the view only when no
 * popup is cached for the given context. It measures the view to work out a leftward offset, then
 * shows it as a drop-down. The builder's values are read only while the view is built, so changing
 * them later does not alter a popup already cached for that context.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.netease.epay.sdk.base.util.LogicUtil;

public class WithdrawExplainPopup {
    private PopupWindow popupWindow;
    /**
     * offsetX is set when the view is built; nothing in this class assigns offsetY, so it stays 0.
     */
    private int offsetX, offsetY;

    private ExplainPopupBuilder builder;

    public static class ExplainPopupBuilder {
        private String explain;
        private String inspectAmount;
        private String withdrawAmount;

        public ExplainPopupBuilder setExplain(String explain) {
            this.explain = explain;
            return this;
        }

        public ExplainPopupBuilder setWithdrawAmount(String amount) {
            this.withdrawAmount = amount;
            return this;
        }

        public ExplainPopupBuilder setInspectAmount(String amount) {
            this.inspectAmount = amount;
            return this;
        }

        public WithdrawExplainPopup build() {
            return new WithdrawExplainPopup(this);
        }
    }

    public WithdrawExplainPopup(ExplainPopupBuilder builder) {
        this.builder = builder;
    }

    public void show(Context context, View anchor) {
        // A popup built from another Context is discarded, so the next step rebuilds the view and
        // offsetX.
        if (this.popupWindow != null && this.popupWindow.getContentView().getContext() != context) {
            this.popupWindow = null;
        }
        if (this.popupWindow == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            View popupView =
                    inflater.inflate(R.layout.epaysdk_view_cbg_explain, null);
            TextView tvWithdrawAmount = popupView.findViewById(R.id.tvWithdrawAmount);
            TextView tvInspectAmount = popupView.findViewById(R.id.tvInspectAmount);


            tvWithdrawAmount.setText("¥" + LogicUtil.getBigDecimalFromString(builder.withdrawAmount).toString());
            tvInspectAmount.setText("¥" + LogicUtil.getBigDecimalFromString(builder.inspectAmount).toString());

            // When explain is null or empty, tvExplain keeps whatever visibility the layout gives
            // it.
            if (!TextUtils.isEmpty(builder.explain)) {
                popupView.findViewById(R.id.tvExplain).setVisibility(View.VISIBLE);
                ((TextView) popupView.findViewById(R.id.tvExplain)).setText(builder.explain);
            }

            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // Inflated with a null root, the view has no layout params; below KitKat it gets
            // wrap-content window params before it is measured.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                popupView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            }
            popupView.measure(w, h);
            // Shifts the popup left by 30% of its own width; for example, a measured width of 300
            // px gives offsetX -90.
            this.offsetX = (int) (-popupView.getMeasuredWidth() * 0.3);

            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            // A fully transparent background, so only the inflated layout's own drawing shows.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        // The cached offsets are reused on every show, so they reflect the content size from when
        // the view was built.
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, offsetX, offsetY, Gravity.BOTTOM);
    }
}
