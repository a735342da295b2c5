/*
 * Shows a fixed list of views as ViewPager pages, adding a page's view to the container when it is
 * instantiated and removing it when it is destroyed. Each view serves as its own page key.
 */
package com.netease.mpay.view.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter<T extends View> extends PagerAdapter {
    private List<T> pages;

    public ViewListPagerAdapter(List<T> views) {
        pages = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check holds because instantiateItem returns the view itself.
        return view == object;
    }
}
