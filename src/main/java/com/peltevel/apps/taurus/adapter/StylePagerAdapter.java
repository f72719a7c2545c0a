/*
 * Shows a fixed list of prepared views as pages of a ViewPager, using each view itself as its page
 * key, which isViewFromObject compares by identity.
 */
package com.peltevel.apps.taurus.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StylePagerAdapter extends PagerAdapter {
    private List<View> views;

    public StylePagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * Removes the same view that instantiateItem added for this position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * Keeps the PagerAdapter default, which reports positions as unchanged, so
     * notifyDataSetChanged does not rebuild existing pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
