/*
 * Shows collected items in a list whose rows each hold two items side by side, each with its
 * brand, a whole-number price and an image loaded in the background. getView binds the first
 * column from the row's item index and binds the second only when a next item exists.
 * initConvertItemGroupView fills one column, then either uses a cached bitmap from mBmpMap or
 * starts loadBitmap, whose callback finds the views again by tag. The add and recycle methods
 * change the list they are given and call notifyDataSetChanged; the removal methods then recycle
 * the matching cached bitmaps and drop them from the cache.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.adapter.ListCopyGridAdapter;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CollectionsItemsGridAdapter extends ListCopyGridAdapter<Item> {
	
	/**
	 * Views for both columns of a row: the fields ending in 1 are the left item and those ending
	 * in 2 are the right item.
	 */
	class ViewHolder {
		ViewGroup itemGroup1;
		RelativeLayout imageContainer1;
		ImageView image1;
		ProgressBar pb1;
		TextView name1;
		TextView price1;
		
		ViewGroup itemGroup2;
		RelativeLayout imageContainer2;
		ImageView image2;
		ProgressBar pb2;
		TextView name2;
		TextView price2;
	}
	
	public CollectionsItemsGridAdapter(Context context,ILoadOwner loadOwner,ListView parent,
			List<Item> list) {
		super(context, loadOwner, parent, list, 2);
	}
	
	//添加到头部
	public void addItemToNotify(List<Item> list,Item item){
		list.add(0, item);
		notifyDataSetChanged();
	}
	
	//添加
	public void addItemsToNotify(List<Item> list,Item[] items){		
		// Items whose _id is already in the list are skipped. Each kept item is added before the
		// next one is checked, so repeats within items are skipped too. Null entries on either
		// side are ignored, and nothing is notified when items is null or empty.
		if(items!=null && items.length>0)
		{
			for (Item item : items) {
				if(item == null)
					continue;
				
				boolean isExists = false;
				for (Item myItem : list) {
					if(myItem == null)
						continue;
					
					if(StringUtils.equals(myItem._id, item._id)){
						isExists = true;
						break;
					}
				}
				
				if(!isExists)
					list.add(item);
			}
			
			notifyDataSetChanged();
		}
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collections_item_pair, null);
			
			ViewGroup itemGroup1 = (ViewGroup)convertView.findViewById(R.id.collections_itemgroup1);
			viewHolder.itemGroup1 = itemGroup1;
			viewHolder.imageContainer1 = (RelativeLayout) itemGroup1
					.findViewById(R.id.item_collections_or_similar_img_container);
			viewHolder.image1 = (ImageView) itemGroup1
					.findViewById(R.id.item_collections_or_similar_img);
			viewHolder.pb1 = (ProgressBar) itemGroup1
					.findViewById(R.id.item_collections_loading_bar);
			viewHolder.name1 = (TextView) itemGroup1
					.findViewById(R.id.item_collections_or_similar_brand);
			viewHolder.price1 = (TextView) itemGroup1
					.findViewById(R.id.item_collections_or_similar_price);
			
			ViewGroup itemGroup2 = (ViewGroup)convertView.findViewById(R.id.collections_itemgroup2);
			viewHolder.itemGroup2 = itemGroup2;
			viewHolder.imageContainer2 = (RelativeLayout) itemGroup2
					.findViewById(R.id.item_collections_or_similar_img_container);
			viewHolder.image2 = (ImageView) itemGroup2
					.findViewById(R.id.item_collections_or_similar_img);
			viewHolder.pb2 = (ProgressBar) itemGroup2
					.findViewById(R.id.item_collections_loading_bar);
			viewHolder.name2 = (TextView) itemGroup2
					.findViewById(R.id.item_collections_or_similar_brand);
			viewHolder.price2 = (TextView) itemGroup2
					.findViewById(R.id.item_collections_or_similar_price);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// getItemId gives the list index of the row's first item, and the second column uses the
		// next index.
		int itemIndex = (int) getItemId(position);
		initConvertItemGroupView(itemIndex, viewHolder.imageContainer1,viewHolder.image1,viewHolder.pb1,viewHolder.name1,viewHolder.price1);
		
		if(itemGroupAvailable(itemIndex, 1)){ // 第二列数据可用.
			viewHolder.itemGroup2.setVisibility(View.VISIBLE);
			++itemIndex;
			initConvertItemGroupView(itemIndex,viewHolder.imageContainer2,viewHolder.image2,viewHolder.pb2,viewHolder.name2,viewHolder.price2);
		}
		else{ // 第二列数据不可用.
			// The right column is hidden so a reused row does not keep showing a right-hand item
			// from an earlier bind, for example on the last row of an odd-length list.
			viewHolder.itemGroup2.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	@Override
	protected void initConvertItemGroupView(int itemIndex, View... vArgs) {
		RelativeLayout imageContainer = (RelativeLayout)vArgs[0];
		ImageView image = (ImageView)vArgs[1];
		ProgressBar pb = (ProgressBar)vArgs[2];
		TextView brand = (TextView)vArgs[3];
		TextView price = (TextView)vArgs[4];
		
		onConvertViewItemClick(imageContainer, itemIndex);
		onConvertViewItemLongClick(imageContainer, itemIndex);
		
		Item item = (Item)getRealItem(itemIndex);
		String brand_text = item.brand;
		// A brand longer than six characters gets a full-width space appended. StringUtils.trim
		// strips only characters up to code 32, so that space stays after trimming.
		if(brand_text!=null && brand_text.length()>6)
			brand_text += "　";
		
		brand.setText(StringUtils.trim(brand_text));
		
		
		String price_text = item.price;
		// The yuan sign is stripped, and the rest is parsed and cut to a whole number: "￥129.9"
		// shows as "￥129". Text that is not a number is shown as it is.
		if(price_text!=null){
			try {
				price.setText("￥"+(int)Double.parseDouble(StringUtils.replace(item.price, "￥", "")));
			} catch (NumberFormatException e) {
				price.setText(price_text);
			}
		}
		else
			price.setText("");
		
		// The image and progress bar are tagged with the image key so the load callback can find
		// them again. If the row is reused for another item before the load ends, the tags change
		// and the callback finds no view to update.
		image.setTag(item.img);
		pb.setTag(item.img+"_loading_bar_tag");
		
		Bitmap bitmap = mBmpMap.get(item.img);		
		// A recycled bitmap counts as missing and is loaded again.
		if(bitmap==null || bitmap.isRecycled()){ // 不存在于列表中.
			
			pb.setVisibility(View.VISIBLE);			
			image.setImageResource(R.drawable.default_img1);
			
			loadBitmap(itemIndex,item);
		}
		else{ // 在列表中,设置Bitmap到View.
			
			pb.setVisibility(View.GONE);
			image.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void loadBitmap(int itemIndex, Object realItem) {
		final Item item = (Item)realItem;
		
		BmpLoader bmpLoader = new BmpLoader();
		bmpLoader.loadBmp(ImageMetadata.itemImage(item.img), mLoadOwner, new ILoadResultHandle<BmpLoadResult>() {			
			@Override
			public void onResultHandle(BmpLoadResult result) {				
				ProgressBar pb = (ProgressBar)mAdapterView.findViewWithTag(item.img+"_loading_bar_tag");	
				ViewUtil.setViewVisibility(pb, View.GONE);
				
				// A null result still hides the progress bar, but it leaves the default image in
				// place and caches nothing.
				Bitmap bitmap = null;
				if(result!=null){
					bitmap = result.getBmp();	
					mBmpMap.put(item.img, bitmap);	
				}
				
				ImageView image = (ImageView)mAdapterView.findViewWithTag(item.img);
				if(image!=null && bitmap!=null)
					image.setImageBitmap(bitmap);
			}
		});
		
	}

	//回收单条项
	public void recycleItemToNotify(List<Item> mItemList,int itemIndex){
		// The item is removed and the list notified first; its cached bitmap is then recycled and
		// removed. The loop stops right after the removal so it does not keep iterating the
		// changed map.
		Item item = mItemList.get(itemIndex);
		mItemList.remove(itemIndex);
		notifyDataSetChanged();
		
		for(Map.Entry<String, Bitmap> entry : mBmpMap.entrySet()){
			if(StringUtils.equals(item.img, entry.getKey())){				
				recycleBitmap(entry);
				mBmpMap.remove(entry.getKey());
				break;
			}
		}
	}
	
	//回收项
	public void recycleItemsToNotify(List<Item> mItemList,List<Item> mRecycleItemList){
		
		for (Item item : mRecycleItemList) {
			
			if(item == null)
				continue;
			
			for (Item myItem : mItemList) {
				
				if(myItem == null)
					continue;
				
				if(StringUtils.equals(item._id,myItem._id)){
					// Only the first item with a matching _id is removed, and the break ends the
					// iteration right after removing from the list being iterated.
					mItemList.remove(myItem);
					break;
				}
			}
		}
		
		notifyDataSetChanged();
		
		for (Item item : mRecycleItemList) {
			
			if(item == null)
				continue;
			
			for(Map.Entry<String, Bitmap> entry : mBmpMap.entrySet()){
				if(StringUtils.equals(item.img, entry.getKey())){				
					recycleBitmap(entry);
					mBmpMap.remove(entry.getKey());
					break;
				}
			}
		}
	}
}
