/*
 * A non-focusable popup with a transparent background and wrap-content size, inflated from the
 * sign-live-agreement layout using the anchor view's context. The anchor is held through a
 * WeakReference and dereferenced right after it is set, so it is non-null during construction. The
 * layout's arrow view is kept for positioning by callers.
 */
package meltefen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ccrecordlivesdk.R;

import java.lang.ref.WeakReference;

public class SignLiveAgreementPopup extends CustomPopupWindow {
    public View arrowView;

    public SignLiveAgreementPopup(View anchorView){
        Builder builder = new Builder<>();
        builder.contentView = R.layout.ccrlsdk_pop_sign_live_agreement;
        builder.anchorView = new WeakReference<>(anchorView);
        builder.focusable = false;
        builder.background = new ColorDrawable(Color.TRANSPARENT);
        builder.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        builder.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Reading the anchor here, while the constructor still holds a strong reference to it,
        // makes get() non-null.
        Context context = ((View) builder.anchorView.get()).getContext();

        setContentView(LayoutInflater.from(context).inflate(builder.contentView, null));
        setAnimationStyle(builder.animStyle);
        setOutsideTouchable(builder.focusable);
        setFocusable(builder.outsideTouchable);
        setWidth(builder.width);
        setHeight(builder.height);
        // The content view is given the same wrap-content size as the window.
        getContentView().setLayoutParams(new ViewGroup.LayoutParams(builder.width, builder.height));
        setBackgroundDrawable(builder.background);

        // The tag is the layout's name, so every instance of this popup shares one tag.
        tag = context.getResources().getResourceEntryName(builder.contentView);
        setConfig(this, builder);

        // Null if the inflated layout has no view with this id.
        arrowView = getContentView().findViewById(R.id.iv_arrow);
    }

}
