/*
 * A centred horizontal row: a 14dp-square icon, then a label 8dp to its right. Both are set from
 * styleable XML attributes at inflation and can be changed later through the setters. initViews
 * builds the two children inside the constructor, applies only the attributes that are present,
 * and adds the icon before the label, which fixes their order. setSelected passes the selected
 * state on to the label, so a color state list used as its text color can follow selection.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.SizeUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.valtetor.cloud.game.R;

/**
 * 滑动页分类视图
 *
 * @desc: 水平方向排列的一个图标和配套说明文字(选中状态会传递给文字).
 */
public class SlideCategoryView extends LinearLayout {

    public ImageView iconView;
    public TextView nameView;

    /**
     * No single-Context constructor is declared, so code that builds this view must pass an
     * AttributeSet.
     */
    public SlideCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public final void initViews(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        iconView = new ImageView(context);
        nameView = new TextView(context);
        // Each attribute is applied only when hasValue reports it, so a missing one leaves the
        // child's own default in place instead of writing over it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MicroClientSlideCategoryView);
        // 分类名称
        if (ta.hasValue(1)) {
            String categoryName = ta.getString(1);
            nameView.setText(categoryName);
        }
        // 名称字号
        if (ta.hasValue(3)) {
            // getDimension returns pixels, so the size is set in pixels. The 14sp default applies
            // only when the value cannot be resolved.
            float nameTextSize = ta.getDimension(3, SizeUtils.sp2px(14f));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        }
        // 名称颜色
        if (ta.hasValue(2)) {
            ColorStateList nameTextColor = ta.getColorStateList(2);
            nameView.setTextColor(nameTextColor);
        }

        // 分类图标
        if (ta.hasValue(0)) {
            Drawable categoryIcon = ta.getDrawable(0);
            iconView.setImageDrawable(categoryIcon);
        }
        // The TypedArray is recycled once all four values are read, so nothing may read from ta
        // after this line.
        ta.recycle();

        // The icon size is fixed at 14dp by 14dp whatever its drawable's size; at a density of 3
        // that is 42 by 42 pixels.
        LayoutParams imgParams = new LayoutParams(SizeUtils.dp2px(14f), SizeUtils.dp2px(14f));
        addView(iconView, imgParams);

        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = SizeUtils.dp2px(8f);
        addView(nameView, textParams);
    }

    /**
     * 设置分类名称
     */
    public void setCategoryName(String categoryName) {
        // The null checks in the setters and setSelected let them run before initViews has created
        // the children.
        if (nameView != null) {
            nameView.setText(categoryName);
        }
    }

    /**
     * 设置分类名称
     */
    public void setCategoryName(int categoryNameId) {
        // This overload takes a string resource id, which TextView.setText(int) resolves.
        if (nameView != null) {
            nameView.setText(categoryNameId);
        }
    }

    /**
     * 设置分类图标
     */
    public void setCategoryIcon(Drawable icon) {
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    /**
     * 设置分类图标
     */
    public void setCategoryIcon(int iconId) {
        if (iconView != null) {
            // This overload takes a drawable resource id, which ImageView.setImageResource loads.
            iconView.setImageResource(iconId);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so this view's own state changes, then the label copies it; the icon's
        // state is left alone.
        super.setSelected(selected);
        if (nameView != null) {
            nameView.setSelected(selected);
        }
    }
}
