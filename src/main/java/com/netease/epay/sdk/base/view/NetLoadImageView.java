/*
 * An ImageView that shows its default resource first. For a non-empty URL it then lets Glide load
 * the image, using the same default as placeholder and error picture.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An icon loaded from a URL, showing its default picture until then or when there is none.
 */
public class NetLoadImageView extends ImageView {
    private int defaultRes;

    public NetLoadImageView(Context context) {
        super(context);
    }

    public NetLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetLoadImageView defaultRes(int res) {
        defaultRes = res;
        return this;
    }

    public void loadDefault() {
        // 0 means no default was given through defaultRes, so the current picture is left as it
        // is.
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        }
    }

    public void setImageUrl(String url) {
        loadDefault();
        if (url != null && !url.isEmpty()) {
            Glide.with(getContext()).load(url).placeholder(defaultRes).error(defaultRes).into(this);
        }
    }
}
