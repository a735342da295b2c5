/*
 * Places a view passed in directly into the action-bar layout's content container at index 0.
 * Unlike MpayActivity, it applies no notch padding and does not fill in the action bar. The
 * controller still gets first chance to create views.
 */
package com.netease.mpay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MpayLoginActionBarActivity extends BaseActivity {
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = controller.createView(name, context, attrs);
        return view != null ? view : super.onCreateView(name, context, attrs);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        ((ViewGroup) findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
    }
}
