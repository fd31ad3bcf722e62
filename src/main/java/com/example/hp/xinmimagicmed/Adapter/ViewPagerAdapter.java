/*
 * Pager over a fixed list of prebuilt views. instantiateItem adds the view for a position and
 * returns the view itself as the page key, isViewFromObject matches by identity, and destroyItem
 * removes the view again.
 */
package com.example.hp.xinmimagicmed.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的页面适配器，页面为给定的View列表
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> mViewList;

    public ViewPagerAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // 页面可能仍在原布局中（由同一个布局inflate而来），先从原父布局移除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            // A View can have only one parent, and addView throws IllegalStateException if the
            // view is still attached elsewhere.
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
