/*
 * Binds a list of Thing entries into grid cells that each show a name, an optional price and a
 * thumbnail. getView chooses the content from item.type: type 0 shows a padded brand and a
 * whole-yuan price, and type 1 shows the title with the price hidden. A live bitmap cached in
 * mBmpMap is drawn at once. Otherwise a placeholder shows and loadBitmap fetches the image, caches
 * it under the image key and draws it into whichever view still carries that key as its tag.
 * recycleItem removes an entry from a list and frees its cached bitmap.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.adapter.BmpBaseAdapter;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Thing;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class KeywordThingsAdapter extends BmpBaseAdapter {

	private List<Thing> mItemList;

	public KeywordThingsAdapter(Context context, ILoadOwner loadOwner, GridView gridView, List<Thing> itemList) {
		super(context, loadOwner, gridView);
		mItemList = itemList;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Thing getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_about_collections_or_similar, null);
			holder.imageContainer = (RelativeLayout)convertView.findViewById(R.id.item_collections_or_similar_img_container);
			holder.image = (ImageView) convertView.findViewById(R.id.item_collections_or_similar_img);
			holder.pb = (ProgressBar)convertView.findViewById(R.id.item_collections_loading_bar);
			holder.name = (TextView) convertView.findViewById(R.id.item_collections_or_similar_brand);
			holder.price = (TextView) convertView.findViewById(R.id.item_collections_or_similar_price);
			convertView.setTag(holder);
            holder.name.setMaxEms(5);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		onConvertViewItemClick(holder.imageContainer, position);
		
		Thing item = getItem(position);
		switch (item.type) {
			case 0:
				String brand = item.brand;
				int length = brand.length();
				// Walks the original characters from last to first. For each one in the CJK range
				// U+4E00 to U+9FA5, while the brand is longer than six characters, an ideographic
				// space U+3000 is appended. Because brand only grows, once the length check passes
				// it holds for the rest of the loop. A seven-character all-CJK brand ends with
				// seven U+3000 added, and a six-character one with none.
				while (--length >= 0) {
					String str = brand.substring(length, length + 1);
					if (Pattern.matches("[\u4E00-\u9FA5]", str)) {
						if (brand.length() > 6) {
							brand = brand + "　";
						}
					}
				}
				// StringUtils.trim strips only characters up to U+0020, so the appended U+3000
				// padding is kept.
				holder.name.setText(StringUtils.trim(brand));
				
				holder.price.setVisibility(View.VISIBLE);
				if (null != item.price) {
					// Strips the yuan sign and truncates, so "￥199.9" shows as "￥199". Any other
					// non-numeric text is shown as it is.
					try {
						double sourcePrice = Double.parseDouble(StringUtils.replace(item.price, "￥", ""));
						int price = (int) sourcePrice;
						holder.price.setText("￥" + price);
					} catch (NumberFormatException e) {
						holder.price.setText(item.price);
					}
				} else {
					holder.price.setText("");
				}
				break;
			case 1:
				holder.name.setText(item.title);
				holder.price.setVisibility(View.GONE);
				break;
		}
		
		// Both tags are keyed by the image URL so the callback in loadBitmap can find this row's
		// views with findViewWithTag. If the row is rebound to another item meanwhile, the tags no
		// longer match this row and the late bitmap is not drawn here.
		holder.image.setTag(item.img);
		holder.pb.setTag(item.img + "_loading_bar_tag");
		Bitmap bmp = mBmpMap.get(item.img);
		// A recycled bitmap cannot be drawn, so it is treated as a cache miss and loaded again.
		if (null != bmp && !bmp.isRecycled()) {
			holder.pb.setVisibility(View.GONE);
			holder.image.setImageBitmap(bmp);
		} else {
			holder.pb.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.default_img1);
			loadBitmap(position, item);
		}
		return convertView;
	}

	@Override
	protected void loadBitmap(int position, Object object) {
		final Thing item = (Thing) object;
		
		ImageMetadata iconMetaData = null;
		// Type 0 and type 1 images are requested through different ImageMetadata factories; any
		// other type leaves the metadata null.
		switch (item.type) {
			case 0:
				iconMetaData = ImageMetadata.itemImage(item.img);
				break;
			case 1:
				iconMetaData = ImageMetadata.fqimage(item.img);
				break;
		}
		
		BmpLoader bmpLoader = new BmpLoader();
		bmpLoader.loadBmp(iconMetaData, mLoadOwner, new ILoadResultHandle<BmpLoadResult>() {

			@Override
			public void onResultHandle(BmpLoadResult result) {
				// The spinner is hidden first, even when the load result is null.
				ProgressBar pb = (ProgressBar) mAdapterView.findViewWithTag(item.img + "_loading_bar_tag");
				ViewUtil.setViewVisibility(pb, View.GONE);

				Bitmap bmp = null;
				if (null != result) {
					bmp = result.getBmp();
					// Cached by image key, so later binds of any row with this image skip loading.
					mBmpMap.put(item.img, bmp);
				}

				ImageView iv = (ImageView) mAdapterView.findViewWithTag(item.img);
				if (null != iv && null != bmp) {
					iv.setImageBitmap(bmp);
				}
			}
		});
	}
	
	private ViewHolder holder;

	class ViewHolder {
		RelativeLayout imageContainer;
		
		ImageView image;
		ProgressBar pb;
		TextView name;
		TextView price;
	}

	/**
	 * 删掉某個位置的图片和对象
	 * @param position 
	 */
	public void recycleItem(List<Thing> datas, int position) {
		Thing t = datas.get(position);
		datas.remove(position);
		notifyDataSetChanged();
		// Frees the removed item's cached bitmap, if one exists; the break right after the removal
		// ends the iteration, so the loop never advances over a map it has just modified.
		for (Map.Entry<String, Bitmap> entry : mBmpMap.entrySet()) {
			if (StringUtils.equals(t.img, entry.getKey())) {
				recycleBitmap(entry);
				mBmpMap.remove(entry.getKey());
				break;
			}
		}
	}
}
