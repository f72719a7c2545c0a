package com.peltevel.apps.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 
 * A simple PagerAdapter that wrap around with the specified View List
 * 
 * 
 */
public class SimplePagerAdapter extends PagerAdapter {

	/**
	 * View List for swapping
	 */
	private List<View> views;

	/**
	 * Create new SimplePagerAdapter
	 * 
	 * @param views
	 *            View list for swapping
	 */
	public SimplePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (views == null)
			return;
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// -1 is PagerAdapter.POSITION_UNCHANGED, the same as the default result.
		return views == null ? -1 : super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (views == null)
			return null;
		// A view can have only one parent, so destroyItem must remove it before it is added again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison matches
		// them.
		return view == object;
	}

}
