/*
 * Adapter that lays a flat item list out as rows of mNumColumns items in a ListView, so the
 * ListView's positions are row indices. With one column or fewer, positions pass straight to the
 * real list. initConvertItemGroupView fills a row's child views, and itemGroupAvailable tells
 * whether a cell has data.
 */
package com.peltevel.apps.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.peltevel.apps.load.ILoadOwner;

import java.util.List;

/**
 * GridView（ListViewBy增强）封装的基本实现
 */
public abstract class ListCopyGridAdapter<T> extends BmpBaseAdapter {
	protected int mNumColumns = 1;
	protected List<T> mItemList;

	/**
	 * 
	 * 构造方法
	 * 
	 * @param context
	 * @param loadOwner
	 * @param listView
	 * @param list
	 * @param numColumns
	 */
	public ListCopyGridAdapter(Context context, ILoadOwner loadOwner, ListView listView, List<T> list, int numColumns) {
		super(context, loadOwner, listView);
		this.mItemList = list;
		this.mNumColumns = numColumns;
	}

	@Override
	public int getCount() {
		// 多列时按行计数，不足一行的剩余数据占一行
		return mNumColumns <= 1 ? getRealDataCount() : (mItemList.size() / mNumColumns + (mItemList.size() % mNumColumns == 0 ? 0 : 1));
	}

	@Override
	public T getItem(int position) {
		// In grid mode a row maps to its first item: row 2 with 3 columns returns item 6, and
		// getItemId gives the same index.
		return mNumColumns <= 1 ? getRealItem(position) : mItemList.get(position * mNumColumns);
	}

	@Override
	public long getItemId(int position) {
		return mNumColumns <= 1 ? getRealItemId(position) : position * mNumColumns;
	}

	/**
	 * 当前列表实际的数据
	 * 
	 * @return
	 */
	public int getRealDataCount() {
		return mItemList.size();
	}

	/**
	 * 根据位置Position获取相应的实际数据
	 * 
	 * @param position
	 * @return
	 * @see #getRealDataCount()
	 * 
	 */
	public T getRealItem(int position) {
		return mItemList.get(position);
	}

	/**
	 * 传如当前切换的视图和需要初始化的同一组数据的多个子视图，精确到父布局的所有能容纳元素的子布局
	 * 
	 * @param position
	 *            行的位置
	 * @param gridView
	 *            GridView或者列表横向的视图
	 */
	protected abstract void initConvertItemGroupView(int position, View... gridView);

	public long getRealItemId(int position) {
		return position;
	}

	/**
	 * 当前Adapter总数据，第x组位置偏移off位置的数据是否依然可加载
	 * 
	 * @param x
	 * @param off
	 * @return
	 */
	protected final boolean itemGroupAvailable(int x, int off) {
		// True when index x + off lies inside the data: with 7 items, (6, 0) is true and (6, 1) is
		// false.
		return !(x + off > getRealDataCount() - 1);
	}
}
