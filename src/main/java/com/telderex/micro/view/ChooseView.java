/*
 * Single-choice selector built on four TextViews from its inflated layout (first_item to
 * forth_item) that shows at most four labels. Labels may arrive before or after inflation:
 * setItems stores them and binds at once only when all four views exist, and onFinishInflate binds
 * any stored labels. The selected item gets the highlight shape tinted with the theme color and
 * the rest get the normal drawable. Disabling keeps mSelectIndex but removes the highlight and
 * ignores clicks.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.micro.R;
import com.telderex.micro.config.PreferenceConfigCenter;

import java.util.ArrayList;
import java.util.List;

public class ChooseView extends LinearLayout implements View.OnClickListener {

    public interface OnItemSelectListener {
        void onItemSelect(View chooseView, int selectIndex);
    }

    private final static String TAG = "ChooseView";
    private OnItemSelectListener mListener;
    private List<TextView> mTextViewItems;
    private List<CharSequence> mCharItems;
    /**
     * -1 means no selection; highLightItem then matches no index and draws every item as normal.
     */
    private int mSelectIndex = -1;
    private boolean mIsEnable = true;


    public ChooseView(Context context) {
        this(context, null);
    }

    public ChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    public ChooseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        LogUtil.d(TAG, "initialize");
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    public void setItems(List<CharSequence> items) {
        // More than four labels throws; null is accepted and stored without changing the views.
        if (items != null && items.size() > 4) {
            throw new IllegalArgumentException("Most items is four!!");
        }
        mCharItems = items;
        // Before onFinishInflate the view list is null, so labels are only stored and bound later.
        if (mTextViewItems == null || mTextViewItems.size() != 4 || mCharItems == null) {
            return;
        }
        // Only the first items.size() views are shown and made clickable; the rest keep their
        // current state.
        for (int i = 0; i < mCharItems.size(); i++) {
            TextView textView = mTextViewItems.get(i);
            textView.setOnClickListener(this);
            textView.setVisibility(VISIBLE);
            textView.setText(mCharItems.get(i));
        }
    }

    /**
     * Not range checked: an index outside 0 to 3 highlights nothing, and the listener is not
     * called.
     */
    public void setSelectIndex(int index) {
        mSelectIndex = index;
        highLightItem(mSelectIndex);
    }

    @Override
    public void setEnabled(boolean enable) {
        // The flag gates onClick; re-enabling restores the stored selection's highlight.
        mIsEnable = enable;
        if (enable) {
            highLightItem(mSelectIndex);
        } else {
            highLightItem(-1);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.d(TAG, "onFinishInflate");
        mTextViewItems = new ArrayList<TextView>();
        mTextViewItems.add((TextView) findViewById(R.id.first_item));
        mTextViewItems.add((TextView) findViewById(R.id.second_item));
        mTextViewItems.add((TextView) findViewById(R.id.third_item));
        mTextViewItems.add((TextView) findViewById(R.id.forth_item));
        if (mCharItems != null) {
            for (int i = 0; i < mCharItems.size(); i++) {
                TextView textView = mTextViewItems.get(i);
                textView.setOnClickListener(this);
                textView.setVisibility(VISIBLE);
                textView.setText(mCharItems.get(i));
            }
        }
        // Applies a selection set before inflation.
        highLightItem(mSelectIndex);
    }

    @Override
    public void onClick(View v) {
        if (!mIsEnable) {
            return;
        }
        int id = v.getId();
        if (id == R.id.first_item || id == R.id.second_item || id == R.id.third_item || id == R.id.forth_item) {
            // Maps the clicked id to its position, e.g. second_item gives 1; findIndex returns 0
            // for an id not in the array, which the guard above rules out.
            int index = findIndex(new int[]{R.id.first_item, R.id.second_item, R.id.third_item, R.id.forth_item}, v.getId());
            mSelectIndex = index;
            highLightItem(mSelectIndex);
            if (mListener != null) {
                mListener.onItemSelect(this, index);
            }
        }
    }

    private int findIndex(int[] array, int ele) {
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            if (ele == array[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void highLightItem(int selectIndex) {
        if (mTextViewItems == null) {
            return;
        }
        for (int i = 0; i < mTextViewItems.size(); i++) {
            TextView textView = mTextViewItems.get(i);
            // Entries are null when an id is not in the layout, and are skipped.
            if (textView == null) {
                continue;
            }
            if (selectIndex == i) {
                mTextViewItems.get(i).setBackground(getThemeDrawable());
            } else {
                mTextViewItems.get(i).setBackgroundResource(
                        R.drawable.yike_ic_float_choose_normal);
            }
        }
    }

    private Drawable getThemeDrawable() {
        // The cast requires the resource to be a shape drawable; any other type throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(
                R.drawable.yike_ic_float_choose_hightlight_bg);
        drawable.setColor(PreferenceConfigCenter.getThemeColor(getContext()));
        return drawable;
    }
}
