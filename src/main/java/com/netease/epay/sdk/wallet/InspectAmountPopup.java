/*
 * Shows an explanation text in a popup half the screen wide, placed above an anchor view, with an
 * arrow image shifted to point at the anchor. show() builds the PopupWindow on first use and
 * reuses it while the context is unchanged. calculateOffset measures the content to find the
 * screen position. A one-shot global layout listener then runs alignArrow, once the popup has real
 * screen coordinates and the arrow has a width. Tapping the content dismisses the popup.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InspectAmountPopup {

    private Context context;
    private PopupWindow popupWindow;
    private String explainText;

    public InspectAmountPopup(Context context, String explain) {
        this.context = context;
        this.explainText = explain;
    }

    public void show(final View anchor) {
        // A cached popup whose content was inflated from a different Context is dropped, so the
        // window is rebuilt for the current context.
        if (popupWindow != null && popupWindow.getContentView().getContext() != context) {
            popupWindow = null;
        }
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View popupView = inflater.inflate(R.layout.epaysdk_inspect_amount_explain, null);
            // 设置说明文本
            TextView explainTextView = popupView.findViewById(R.id.tvExplain);
            explainTextView.setText(explainText);

            // 设置弹出窗口的大小
            int popupWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
            int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The constructor marks the window focusable, but setFocusable(false) further down
            // overrides that before the popup is shown.
            this.popupWindow = new PopupWindow(popupView, popupWidth, popupHeight, true);
            popupWindow.setOutsideTouchable(true);
            // measure(0, 0) measures both axes as UNSPECIFIED; the height used for positioning
            // comes from the exact-width measure in calculateOffset.
            popupView.measure(0, 0);

            popupWindow.setContentView(popupView);
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // This listener is added only when the popup is created, so it captures the first
            // anchor passed to show().
            popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    alignArrow(popupView, anchor);
                    // Removing the listener after the first call keeps later layout passes,
                    // including the one caused by the margin change, from re-running the
                    // alignment.
                    popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            // 设置弹出窗口的背景
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            // 设置弹出窗口的其他属性
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Not taking focus leaves key input with the window underneath while the popup is up.
            popupWindow.setFocusable(false);
        }

        // 计算弹出窗口的位置
        int[] offset = calculateOffset(anchor, popupWindow.getContentView());
        // With TOP|START gravity, the offsets act as absolute x and y measured from the top-left
        // corner.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, offset[0], offset[1]);

    }

    // 计算弹出窗口的位置：屏幕水平居中，位于锚点视图上方
    private int[] calculateOffset(View anchor, View popupView) {
        int[] offset = new int[2];
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // Despite its name, this holds the screen width in pixels, not the anchor's width.
        int anchorWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Measured at the popup's half-screen width with an unspecified height, so the height
        // follows the wrapped text. For example, an anchor at y=800 with a 200 px popup puts the top at y=600. The x
        // value is half the screen width, so the left edge starts at the center of the screen.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 测量弹出窗口的大小
        int xPos = anchorWidth / 2;
        // This is negative when the anchor sits closer to the top of the screen than the popup's
        // height.
        int yPos = anchorLocation[1] - popupView.getMeasuredHeight();

        offset[0] = xPos;
        offset[1] = yPos;

        return offset;
    }


    private void alignArrow(View popupView, View anchor) {
        View arrowView = popupView.findViewById(R.id.ivPopArrow);

        // 计算箭头的水平偏移量，使其与锚点视图对齐
        int[] popupLocation = new int[2];
        popupView.getLocationOnScreen(popupLocation); // 获取弹出窗口位置
        int popupLeft = popupLocation[0];

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation); // 获取锚点视图的位置
        int anchorLeft = anchorLocation[0];
        // Centres the arrow under the anchor's centre, relative to the popup's left edge; for
        // example, anchorLeft 800, popupLeft 540, anchor width 60 and arrow width 20 give 800 -
        // 540 + 30 - 10 = 280.
        int horizontalOffset = anchorLeft - popupLeft + anchor.getWidth() / 2 - arrowView.getWidth() / 2;

        // The cast requires the arrow's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        layoutParams.leftMargin = horizontalOffset;

        // Setting the params again triggers a new layout, which applies the new left margin.
        arrowView.setLayoutParams(layoutParams);

    }
}
