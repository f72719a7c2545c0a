package com.peltevel.apps.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * A FragmentStatePagerAdapter over a list of fragments. Call notifyDataSetChanged after adding to
 * the list.
 */
public class SimpleFragmentStatePagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

	private List<T> fragments;

	public SimpleFragmentStatePagerAdapter(FragmentManager fm, List<T> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
