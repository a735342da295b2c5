package com.netease.mpay.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that shows a view of the SDK's own, for a short or a long while.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context, boolean longDuration) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
