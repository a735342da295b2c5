/*
 * Displays the page title as a message and, on confirm, reports failure code 106 to the caller's
 * callback.
 */
package com.netease.mobile.link.fragment.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.widget.SafeClickListener;

public class WarnPage extends BasePage {
    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__warn_view;
    }

    @Override
    public final void bindView(View contentView) {
        Button confirmBtn = contentView.findViewById(R.id.btn_mobile_link__confirm);
        if(confirmBtn != null) {
            confirmBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // The code is passed to the callback as is; the page does not close or
                    // navigate by itself.
                    info.callback.onFailure(106);
                }
            }.enableDelegate());
        }

        TextView msgTv = contentView.findViewById(R.id.tv_mobile_link__msg);
        if(msgTv != null) {
            msgTv.setText(info.title);
        }
    }

    @Override
    public final String getPageName() {
        // Returns no name, as WebPage does.
        return null;
    }
}
