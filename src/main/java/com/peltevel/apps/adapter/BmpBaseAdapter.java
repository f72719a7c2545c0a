/*
 * Abstract list adapter base that holds the inflater, the load owner, the owning AdapterView and a
 * map of bitmaps keyed by string, and leaves image loading to loadBitmap. The onConvertViewItem
 * helpers attach row listeners that forward to the adapter-level listeners, passing the
 * AdapterView and the row's position. recycleBitmaps releases every cached bitmap.
 */
package com.peltevel.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.peltevel.apps.load.ILoadOwner;

import java.util.HashMap;
import java.util.Map;

/**
 * ListView等适配器的基类
 * 
 */
public abstract class BmpBaseAdapter extends BaseAdapter {
	/**
	 * 资源图片加载所需要传入的加载者的载体
	 */
	protected ILoadOwner mLoadOwner;
	protected Context mContext;
	/**
	 * 视图转换项的点击监听器
	 * 
	 * @see #onConvertViewItemClick(View, int)
	 */
	protected OnConvertViewItemClickListener mOnConvertViewItemClickListener;
	/**
	 * 视图转换项的长按住监听器
	 * 
	 * @see #onConvertViewItemLongClick(View, int)
	 */
	protected OnConvertViewItemLongClickListener mOnConvertViewItemLongClickListener;
	/**
	 * 转换后的视图所在的父控件
	 */
	protected AdapterView<?> mAdapterView;
	/**
	 * Item对应的图片集合
	 * 
	 * @see #loadBitmap(int, Object)
	 */
	protected Map<String, Bitmap> mBmpMap = new HashMap<String, Bitmap>();
	/**
	 * 解析XML布局文件的视图的解析器
	 */
	protected LayoutInflater mInflater;
	protected static final String LOADING_BAR_TAG_POSTFIX = "_loading_bar_tag";

	public BmpBaseAdapter(Context context, ILoadOwner loadOwner, AdapterView<?> adapterView) {
		this.mContext = context;
		this.mLoadOwner = loadOwner;
		this.mAdapterView = adapterView;

		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 加载网络图片
	 * 
	 * @see #getView(int, View, ViewGroup)
	 * @param position
	 *            The position from the getView
	 * @param imageUrl
	 *            imageUrl Image URL
	 */
	protected abstract void loadBitmap(int position, Object imageUrl);

	/**
	 * 监听转换视图时基本项：位置为position的点击<br>
	 * 
	 * @param convertView
	 *            getView中的转换视图
	 * @param position
	 *            The position from the getView(int, View, ViewGroup)
	 */
	protected void onConvertViewItemClick(View convertView, final int position) {
		// The listener field is read at click time, not captured here, so a listener set after the
		// row is bound still receives clicks. With no listener set, the click does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnConvertViewItemClickListener != null) {
					mOnConvertViewItemClickListener.onConvertViewItemClick(mAdapterView, v, position);
				}
			}
		});
	}

	/**
	 * 监听转换视图时基本项：位置为position的长按住点击
	 * 
	 * @param convertView
	 *            getView中的转换视图
	 * @param position
	 *            The position from the getView(int, View, ViewGroup)
	 */
	protected void onConvertViewItemLongClick(View convertView, final int position) {
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnConvertViewItemLongClickListener != null) {
					// Returning the listener's result lets it decide whether the long press is
					// consumed. With no listener the press is not consumed, so a normal click can
					// follow it.
					return mOnConvertViewItemLongClickListener.onConvertViewItemLongClick(mAdapterView, v, position);
				}
				return false;
			}
		});
	}

	/**
	 * 释放资源
	 * 
	 * @see #mBmpMap
	 */
	protected final void recycleBitmap(Map.Entry<String, Bitmap> targetEntry) {
		Bitmap bmp = targetEntry.getValue();
		// Null or already recycled bitmaps are skipped, so calling this twice on the same entry
		// does nothing the second time.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * 释放列表中图片资源
	 * 
	 * @see #mBmpMap
	 */
	public void recycleBitmaps() {
		// 先替换为新的集合，再释放旧集合中的图片
		Map<String, Bitmap> curBitmapMap = mBmpMap;
		// Swapping in a fresh map first means bitmaps stored after this point land in the new map
		// and are not recycled by the loop below.
		mBmpMap = new HashMap<String, Bitmap>();
		if (!curBitmapMap.isEmpty()) {
			for (Map.Entry<String, Bitmap> entry : curBitmapMap.entrySet()) {
				recycleBitmap(entry);
			}
			// Clearing drops the old map's references to the bitmaps just recycled.
			curBitmapMap.clear();
		}
	}

	public void setOnConvertViewItemClickListener(OnConvertViewItemClickListener onConvertViewItemClickListener) {
		this.mOnConvertViewItemClickListener = onConvertViewItemClickListener;
	}

	public void setOnConvertViewItemLongClickListener(OnConvertViewItemLongClickListener onConvertViewItemLongClickListener) {
		this.mOnConvertViewItemLongClickListener = onConvertViewItemLongClickListener;
	}

	/**
	 * 适配器的视图项点击监听器的接口
	 * 
	 * 
	 */
	public interface OnConvertViewItemClickListener {
		/**
		 * Receives the owning AdapterView, the clicked row view and the position bound when the
		 * listener was attached.
		 */
		public void onConvertViewItemClick(AdapterView<?> adapterParent, View convertView, int position);
	}

	/**
	 * 适配器的视图项长点击监听器的接口
	 * 
	 * 
	 */
	public interface OnConvertViewItemLongClickListener {
		public boolean onConvertViewItemLongClick(AdapterView<?> adapterParent, View convertView, int position);
	}
}
