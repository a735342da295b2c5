/*
 * Shows the live-agreement page with a check icon and a next-step button, and moves on only once
 * the agreed flag is set. onCreateView wires the views, asks the host to show loading, and
 * registers a SignAgreementCallback built with this fragment. onNextStepClick does one of two
 * things. If agreed is true, it proceeds behind a 600 ms debounce; while the check icon's tag is
 * false, it shows a tip bubble above the icon instead. The bubble is dismissed in onPause and
 * onDestroy.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import meltefen.AuthSignAgreementCheckListener;
import meltefen.AuthSignAgreementClickListener;
import meltefen.CcUtils;
import meltefen.CustomPopupWindow;
import meltefen.DebouncedClickListener;
import meltefen.DismissDialogTask;
import meltefen.LiveControlView;
import meltefen.ProceedCallback;
import meltefen.ResourceHelper;
import meltefen.SignAgreementCallback;
import meltefen.SignLiveAgreementPopup;

import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

/**
 * 签订直播协议
 */
public class AuthSignAgreementFragment extends BaseFragment {

    public WebView webView;
    public TextView nextStepView;
    public ImageView checkIcon;

    //回调接口
    public LiveControlView callback;
    /**
     * onNextStepClick reads this flag to choose between proceeding and showing the tip; it can be
     * set through setAgreed.
     */
    public boolean agreed = false;
    /**
     * This holds the uptime in ms of the latest next-step click while agreed, used for the 600 ms
     * debounce.
     */
    public long lastClickTime = 0;
    /**
     * The popup is created on the first unchecked click, and this class never resets it to null,
     * so the tip is built at most once per fragment.
     */
    public SignLiveAgreementPopup tipPopup;

    /**
     * It returns the value it assigns, so a caller can set and test the flag in one expression.
     */
    public static boolean setAgreed(AuthSignAgreementFragment fragment, boolean agreed) {
        fragment.agreed = agreed;
        return agreed;
    }

    public static LiveControlView getCallback(AuthSignAgreementFragment fragment) {
        return fragment.callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host activity that does not implement LiveControlView fails here with
        // IllegalArgumentException, before any view is built.
        if (getActivity() instanceof LiveControlView) {
            callback = (LiveControlView) getActivity();
        } else {
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = R.layout.ccrlsdk_fragment_zhima_sign_agreement;
        View contentView = inflater.inflate(layoutRes, container, false);

        webView = contentView.findViewById(R.id.content_view);
        checkIcon = contentView.findViewById(R.id.img_zhima_sign_agreement_check);
        nextStepView = contentView.findViewById(R.id.tv_auth_next_step);
        nextStepView.setOnClickListener(new AuthSignAgreementClickListener(this));

        webView.setWebChromeClient(new WebChromeClient());
        if (callback != null) {
            callback.showLoading();
        }

        // Both tags start as Boolean false, and onNextStepClick shows the tip only while the check
        // icon's tag is Boolean false.
        checkIcon.setTag(false);
        checkIcon.setOnClickListener(new AuthSignAgreementCheckListener(this));
        nextStepView.setTag(false);
        CcUtils.registerAuthCallback(new SignAgreementCallback(this));

        return contentView;
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before super.onDestroy and before callback is cleared, so no tip
        // stays on screen past the fragment.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The popup is dismissed on pause too, but tipPopup keeps its value, so a later unchecked
        // click does not show it again.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        super.onPause();
    }

    public void onNextStepClick(View clickedView) {
        if (agreed) {
            // 600ms 内的重复点击忽略
            long clickTime = SystemClock.uptimeMillis();
            // lastClickTime is updated even for ignored clicks, so the interval is always measured
            // from the latest tap, not the last accepted one.
            boolean isDoubleClick = DebouncedClickListener.isWithinInterval(lastClickTime, clickTime, 600L);
            lastClickTime = clickTime;
            if (!isDoubleClick) {
                if (callback != null) {
                    callback.showLoading();
                }
                // The work is wrapped in a ProceedCallback and subscribed with no handlers for its
                // result.
                CcUtils.fromCallable(new ProceedCallback(this)).subscribe();
            }
        } else if (checkIcon.getTag() instanceof Boolean && !(Boolean) checkIcon.getTag() && tipPopup == null) {
            tipPopup = new SignLiveAgreementPopup(checkIcon);
            SignLiveAgreementPopup popup = tipPopup;
            View anchor;
            boolean anchorReady;
            // The anchor counts as ready only if it is alive, attached to a window, visible, and
            // has non-zero width and height. Otherwise the popup is created but not shown.
            if (popup.isAnchorViewAlive() && (anchor = (View) popup.config.anchorView.get()).getWindowToken() != null
                    && anchor.getVisibility() == View.VISIBLE && anchor.getWidth() > 0 && anchor.getHeight() > 0) {
                anchorReady = true;
            } else {
                anchorReady = false;
            }
            if (anchorReady) {
                // 在勾选框上方显示提示气泡，箭头对准勾选框中心
                popup.getContentView().measure(popup.getMeasureSpec(popup.config.width), popup.getMeasureSpec(popup.config.height));
                Rect rect = new Rect();
                (popup.isAnchorViewAlive() ? (View) popup.config.anchorView.get() : null).getGlobalVisibleRect(rect);
                // Example, if dpToPx gives 60 px for 30 dp and 11 px for 5.5 dp: with rect.left
                // 100, rect.top 300 and a 50 px tall bubble, x = 40 and y = 239.
                int x = rect.left - ResourceHelper.dpToPx(30.0F);
                int y = rect.top - popup.getContentView().getMeasuredHeight() - ResourceHelper.dpToPx(5.5F);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) popup.arrowView.getLayoutParams();
                int arrowOffset = ResourceHelper.dpToPx(30.0F);
                // The margin centres the arrow on the icon. Take an icon 40 px wide and an arrow
                // 16 px wide, with arrowOffset 60: margin = 20 + 60 - 8 = 72. The arrow's centre
                // then sits at x + 80, which is the icon's centre, because x is 60 px left of the
                // icon.
                layoutParams.setMarginStart(rect.width() / 2 + arrowOffset - popup.arrowView.getMeasuredWidth() / 2);
                layoutParams.gravity = Gravity.START;
                popup.arrowView.setLayoutParams(layoutParams);
                if (popup.isAnchorViewAlive()) {
                    if (popup.isAnchorViewAlive()) {
                        ((View) popup.config.anchorView.get()).getContext();
                    }
                    popup.showAtLocation((View) popup.config.anchorView.get(), popup.config.gravity, x, y);
                    String logTag = popup.tag;
                    CLog.i(logTag, "PopupWindow: %s --- show", logTag);
                    // A positive getTimestamp value is the delay in ms for posting a
                    // DismissDialogTask on the main looper; zero or less leaves the bubble up
                    // until it is dismissed elsewhere, for example in onPause.
                    if (CustomPopupWindow.Builder.getTimestamp(popup.config) > 0L) {
                        popup.handler = new Handler(Looper.getMainLooper());
                        popup.handler.postDelayed(new DismissDialogTask(popup), CustomPopupWindow.Builder.getTimestamp(popup.config));
                    }
                }
            }
        }

    }

}
