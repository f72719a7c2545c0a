/*
 * Base for list adapters that cache bitmaps by string key and forward item clicks and long clicks
 * to pluggable listeners. Subclasses implement loadBitmap, and when they bind a row they call
 * onConvertViewItemClick and onConvertViewItemLongClick to attach handlers that capture that row's
 * position. The handlers read the listener fields only at click time, so listeners set later still
 * take effect without rebinding rows.
 */
package com.peltevel.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BitmapBaseAdapter extends BaseAdapter {

	/**
	 * Replaced by a new map, not cleared in place, when recycleBitmaps runs.
	 */
	protected Map<String, Bitmap> mBmpMap;

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected AdapterView<?> mAdapterView;

	protected static final String LOADING_BAR_TAG_POSTFIX = "_loading_bar_tag";

	protected OnConvertViewItemClickListener mOnConvertViewItemClickListener;
	protected OnConvertViewItemLongClickListener mOnConvertViewItemLongClickListener;

	public BitmapBaseAdapter(Context context, AdapterView<?> adapterView) {
		this.mBmpMap = new HashMap<String, Bitmap>();
		this.mContext = context;
		this.mAdapterView = adapterView;
		mInflater = LayoutInflater.from(mContext);
	}

	protected abstract void loadBitmap(final int position, Object bitmapLoadOptions);

	protected void onConvertViewItemClick(View view, final int position) {
		// Each call replaces any listener already on the view, so a reused convert view reports
		// the position it was last bound to.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != mOnConvertViewItemClickListener) {
					mOnConvertViewItemClickListener.onConvertViewItemClick(mAdapterView, view, position);
				}
			}
		});
	}

	protected void onConvertViewItemLongClick(View view, final int position) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Stays false when no listener is set, so the long press is not consumed and
				// normal click handling can still follow.
				boolean result = false;
				if (null != mOnConvertViewItemLongClickListener) {
					result = mOnConvertViewItemLongClickListener.onConvertViewItemLongClick(mAdapterView, view, position);
				}
				return result;
			}
		});
	}

	/**
	 * 释放某个图片资源。
	 */
	protected final void recycleBitmap(Map.Entry<String, Bitmap> entry) {
		Bitmap bitmap = entry.getValue();
		// Skips null values and bitmaps that are already recycled, so recycling the same entry
		// twice does nothing more.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 释放Adapter中所有的图片资源。
	 */
	public void recycleBitmaps() {
		Map<String, Bitmap> tempMap = mBmpMap;
		// The fresh map is installed before recycling starts, so later lookups find an empty cache
		// instead of recycled bitmaps.
		mBmpMap = new HashMap<String, Bitmap>();
		if (!tempMap.isEmpty()) {
			Iterator<Map.Entry<String, Bitmap>> iterator = tempMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				recycleBitmap(entry);
			}
			tempMap.clear();
		}
	}

	public void setOnConvertViewItemClickListener(OnConvertViewItemClickListener listener) {
		this.mOnConvertViewItemClickListener = listener;
	}

	public void setOnConvertViewItemLongClickListener(OnConvertViewItemLongClickListener listener) {
		this.mOnConvertViewItemLongClickListener = listener;
	}

	public interface OnConvertViewItemClickListener {
		public void onConvertViewItemClick(AdapterView<?> parent, View view, int position);
	}

	public interface OnConvertViewItemLongClickListener {
		public boolean onConvertViewItemLongClick(AdapterView<?> parent, View view, int position);
	}
}
