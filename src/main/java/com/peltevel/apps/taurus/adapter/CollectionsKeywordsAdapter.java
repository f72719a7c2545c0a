/*
 * Shows a list of favourite keywords grouped by the day they were favourited, where each row has a
 * date header, a keyword over a thumbnail, and a dashed separator. getView inflates a row or
 * reuses one through its ViewHolder, fills in the text, and then calls setVisibilityByDaydate to
 * hide repeated date headers and separators. Thumbnails are cached in the inherited mBmpMap under
 * the keyword id. On a cache miss loadBitmap runs, and its callback finds the row's views again by
 * string tags written in getView, because by then the row may have scrolled away or been reused.
 * recycleItem removes a keyword from a list and frees its cached bitmap.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.adapter.BmpBaseAdapter;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/***
 * 
 * 收藏夹关键字列表Listview适配器
 *
 */
public class CollectionsKeywordsAdapter extends BmpBaseAdapter {
	
	/**
	 * Suffix added to the keyword id to tag the content container, so the load callback can find
	 * it with findViewWithTag.
	 */
	private static final String CONTAINER_TAG = "container_tag";
	
	/**
	 * Suffix added to the keyword id to tag the selection shade image for the same callback
	 * lookup.
	 */
	private static final String SHADE_TAG = "shade_tag";
	/**
	 * Width ratio against a 720-pixel base, read when the adapter is created and used for every
	 * size below; with a scale of 1.5, the 184 date height becomes 276 px.
	 */
	private float scale = Configs.wScale720;
	/**
	 * The list this adapter draws; getCount and getItem read it directly, so changes to it show
	 * after notifyDataSetChanged.
	 */
	private List<Keyword> mKeywordList;
	
	public CollectionsKeywordsAdapter(
			Context context, 
			ILoadOwner baseLoadOwner, 
			List<Keyword> keywordList, 
			ListView listView) {
		super(context, baseLoadOwner, listView);
		this.mKeywordList = keywordList;
	}
	
	/**
	 * 按720宽度基准动态设置各控件的尺寸、边距和文字大小
	 */
	private void setAttributesByScale720(final View convertView, ViewHolder holder) {
		// Sizes are rescaled only when a row is first inflated; reused rows keep these values.
		convertView.setPadding(0, (int)(36 * scale), 0, 0);
		
		//1、时间日期
		final LinearLayout collections_keywords_item_date_container = 
				(LinearLayout) convertView.findViewById(R.id.collections_keywords_item_date_container);
		LinearLayout.LayoutParams dateLayoutParams = (LinearLayout.LayoutParams) collections_keywords_item_date_container.getLayoutParams();
		dateLayoutParams.height = (int) (184 * scale);
		collections_keywords_item_date_container.setLayoutParams(dateLayoutParams);
		
		// Text sizes are set in raw pixels so they follow the width ratio rather than the user's
		// font setting.
		holder.dateTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 90);
		ViewGroup.MarginLayoutParams dateTV1Params = (ViewGroup.MarginLayoutParams) holder.dateTV1.getLayoutParams();
		dateTV1Params.rightMargin = (int) (scale * 28);
		holder.dateTV1.setLayoutParams(dateTV1Params);
		
		holder.dateTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 30);
		ViewGroup.MarginLayoutParams dateTV2Params = (ViewGroup.MarginLayoutParams) holder.dateTV2.getLayoutParams();
		dateTV2Params.rightMargin = (int) (scale * 28);
		holder.dateTV2.setLayoutParams(dateTV2Params);
		//2、时间和图片灰色、选择浮层图片
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.contentContainer.getLayoutParams();
		// The container is 20 units wider than the image and shade (430 vs 410), leaving a frame;
		// at scale 1.5 that gives 645 and 615 px.
		contentParams.width = (int) (430 * scale);
		contentParams.rightMargin = (int) (42 * scale);
		holder.contentContainer.setLayoutParams(contentParams);
		
		ViewGroup.LayoutParams layoutParams = holder.contentImg.getLayoutParams();
		layoutParams.width = (int) (410 * scale);
		holder.contentImg.setLayoutParams(layoutParams);
		
		ViewGroup.LayoutParams layoutParams2 = holder.shadeImg.getLayoutParams();
		layoutParams2.width = (int) (410 * scale);
		holder.shadeImg.setLayoutParams(layoutParams2);
		//3、关键字文字
		holder.contentText.setPadding((int)(30 * scale), 0, 0, 0);
		holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (80 * scale));
		//4、分割线
		holder.dashlineContainer.setPadding(0, (int)(36 * scale), 0, 0);
		final View collections_keywords_item_dashline_container1 = convertView.findViewById(R.id.collections_keywords_item_dashline_container1);
		collections_keywords_item_dashline_container1.setPadding((int)(24 * scale), 0, (int)(2 * scale), 0);
		final View collections_keywords_item_dashline_container2 = convertView.findViewById(R.id.collections_keywords_item_dashline_container2);
		collections_keywords_item_dashline_container2.setPadding((int)(40 * scale), 0, (int)(40 * scale), 0);
		final View collections_keywords_item_dashline2 = convertView.findViewById(R.id.collections_keywords_item_dashline2);
		collections_keywords_item_dashline2.setPadding(0, 0, (int)(100 * scale) ,0);
	}
	
	/**
	 * 按日期分组：与相邻项比较是否同一天，动态显示/隐藏日期、圆点和虚线容器
	 */
	private void setVisibilityByDaydate(int position, ViewHolder holder, Keyword keyword) {
		// The first row always shows its date header; only its separator depends on the next row.
		if(position == 0) {  //首个
			// With a single item the separator is INVISIBLE, so it keeps its space but draws
			// nothing.
			if(getCount() == 1) { //如果只有一个item
				holder.dashlineContainer.setVisibility(View.INVISIBLE);
			} else if(getCount() > 1){
				Keyword nextKeyword = getItem(position + 1);  //下一个
				boolean compareNext = DateUtils.isSameDay(keyword.favDate, nextKeyword.favDate);
				// Same day as the next row means the group continues, so no separator is drawn and
				// no space is kept.
				if(compareNext) {  //与下一个比较相同
					holder.dashlineContainer.setVisibility(View.GONE); 
				} else {          //与下一个比较不同
					holder.dashlineContainer.setVisibility(View.VISIBLE);
				}
			}
			//下面的不变
			holder.dateTV1.setVisibility(View.VISIBLE);
			holder.dateTV2.setVisibility(View.VISIBLE);
			holder.dotImg.setVisibility(View.VISIBLE);
		} else if(position > 0){    
			// The last row shows its header only if its day differs from the previous row, and it
			// never draws a separator.
			if(position == getCount() - 1) {  //末个
				Keyword lastKeyword = getItem(position - 1);  
				boolean compareLast = DateUtils.isSameDay(keyword.favDate, lastKeyword.favDate);
				if(compareLast) { //与上一个比较相同
					holder.dateTV1.setVisibility(View.GONE);
					holder.dateTV2.setVisibility(View.GONE);
					holder.dotImg.setVisibility(View.GONE);
				} else {          //与上一个比较不同	
					holder.dateTV1.setVisibility(View.VISIBLE);
					holder.dateTV2.setVisibility(View.VISIBLE);
					holder.dotImg.setVisibility(View.VISIBLE);
				}
				holder.dashlineContainer.setVisibility(View.INVISIBLE); //最后一个永久隐藏
			} else if(position < getCount() - 1) { //中间
				Keyword lastKeyword = getItem(position - 1);   //上一个
				boolean compareLast = DateUtils.isSameDay(keyword.favDate, lastKeyword.favDate);
				
				Keyword nextKeyword = getItem(position + 1);  //下一个
				boolean compareNext = DateUtils.isSameDay(keyword.favDate, nextKeyword.favDate);
				if(compareLast && compareNext) { //与上一个比较相同 && 与下一个比较相同
					holder.dateTV1.setVisibility(View.GONE);
					holder.dateTV2.setVisibility(View.GONE);
					holder.dotImg.setVisibility(View.GONE);
					holder.dashlineContainer.setVisibility(View.GONE);	
				} else if(!compareLast && compareNext){ //与上一个比较不同 && 与下一个比较相同
					holder.dateTV1.setVisibility(View.VISIBLE);
					holder.dateTV2.setVisibility(View.VISIBLE);
					holder.dotImg.setVisibility(View.VISIBLE);
					holder.dashlineContainer.setVisibility(View.GONE);	
				} else if(compareLast && !compareNext){ //与上一个比较相同 && 与下一个比较不同
					holder.dateTV1.setVisibility(View.GONE);
					holder.dateTV2.setVisibility(View.GONE);
					holder.dotImg.setVisibility(View.GONE);
					holder.dashlineContainer.setVisibility(View.VISIBLE);	
				} else if(!compareLast && !compareNext){ //与上一个比较不同 && 与下一个比较不同
					holder.dateTV1.setVisibility(View.VISIBLE);
					holder.dateTV2.setVisibility(View.VISIBLE);
					holder.dotImg.setVisibility(View.VISIBLE);
					holder.dashlineContainer.setVisibility(View.VISIBLE);	
				}
			}
		} 
	}
	
	@Override
	public int getCount() {
		return mKeywordList.size();
	}

	@Override
	public Keyword getItem(int position) {
		return mKeywordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is built and its views are looked up once into the holder, so binding a reused
		// row avoids findViewById.
		if (convertView == null) {
			Logger.d(getClass(), "getView()调用，创建一个convertView");
			convertView = mInflater.inflate(R.layout.collections_keywords_item, null);
			holder = new ViewHolder();
			holder.dateTV1 = (TextView)convertView.findViewById(R.id.collections_keywords_item_date1);
			holder.dateTV2 = (TextView)convertView.findViewById(R.id.collections_keywords_item_date2);
			holder.dotImg = (ImageView)convertView.findViewById(R.id.collections_keywords_item_dot);
			holder.contentContainer = (RelativeLayout)convertView.findViewById(R.id.collections_keywords_item_content_container);
			holder.contentImg = (ImageView)convertView.findViewById(R.id.collections_keywords_item_bg);
			holder.loadingBar = (ProgressBar)convertView.findViewById(R.id.collections_keywords_item_loading);
			holder.shadeImg = (ImageView)convertView.findViewById(R.id.collections_keywords_item_selector);
			holder.contentText = (TextView)convertView.findViewById(R.id.collections_keywords_item__text);
			holder.dashlineContainer = (LinearLayout)convertView.findViewById(R.id.collections_keywords_item_dashline_container);
			convertView.setTag(holder);
			
			// The layout's own sizes are kept when the pixel width divided by density is exactly
			// 360; on any other width they are rescaled from the 720 base.
			if (Configs.devicePointWidth / Configs.obtainDensity(TaurusInitializer.getApp()) != 360) {
				Logger.d(getClass(), "getView()调用，创建一个convertView，并且动态设置属性");
				setAttributesByScale720(convertView, holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Keyword keyword = getItem(position);
		
		holder.dateTV1.setText(DateUtil.FORMATTER5.format(keyword.favDate));
		String day = DateUtil.FORMATTER6.format(keyword.favDate);
		// The weekday text from FORMATTER6 has "周" replaced with "星期" before it is shown.
		day = StringUtils.replace(day, "周", "星期");
		holder.dateTV2.setText(day);
		holder.contentText.setText(keyword.word);
		
		// Listeners are rebound on every bind because a reused row may now stand for a different
		// position.
		onConvertViewItemClick(holder.contentContainer, position);
		onConvertViewItemLongClick(holder.contentContainer, position);
		
		// This runs on every bind, since visibility depends on the neighbouring items, not only on
		// this row.
		setVisibilityByDaydate(position, holder, keyword);  //处理分组时间时日期、时间动态显示/隐藏、splitLine的动态显示/隐藏的处理

		// Tags are rewritten on every bind so a load callback for a row's earlier keyword no
		// longer finds this reused row.
		holder.contentImg.setTag(keyword._id);
		holder.loadingBar.setTag(keyword._id + "_loading_bar_tag");
		holder.shadeImg.setTag(keyword._id + SHADE_TAG);
		holder.contentContainer.setTag(keyword._id + CONTAINER_TAG);
		
		Bitmap bmp = mBmpMap.get(keyword._id);
		// A recycled bitmap is treated like a cache miss and loaded again.
		if (bmp != null && !bmp.isRecycled()) {
			holder.loadingBar.setVisibility(View.GONE);
			ViewGroup.LayoutParams shadowParams = holder.shadeImg.getLayoutParams();
			// The image and shade are 4 scaled units taller than the bitmap and the container is
			// 24 taller; a 300 px bitmap at scale 1.5 gives 306 and 336 px.
			shadowParams.height = (int) (bmp.getHeight() + 4 * scale);
			holder.shadeImg.setLayoutParams(shadowParams);
			RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.contentContainer.getLayoutParams();
			containerParams.height = (int) (bmp.getHeight() + 24 * scale);
			holder.contentContainer.setLayoutParams(containerParams);
			ViewGroup.LayoutParams imageParams = holder.contentImg.getLayoutParams();
			imageParams.height = (int) (bmp.getHeight() + 4 * scale);
			holder.contentImg.setLayoutParams(imageParams);
			holder.contentImg.setImageBitmap(bmp);
		} else {
			holder.loadingBar.setVisibility(View.VISIBLE);
			// The image is cleared so a reused row does not keep showing the previous keyword's
			// picture while loading.
			holder.contentImg.setImageBitmap(null);
			loadBitmap(position, keyword);
		}
		
		return convertView;
	}

	@Override
	protected void loadBitmap(final int position, Object data) {
		final Keyword keyword = (Keyword) data;
		// Asks for a thumbnail 406 base units wide, scaled by the 720 ratio; the chosen
		// ThumbnailMode lets the height follow the image's aspect ratio.
		int width = (int) (406 * Configs.wScale720);
		
		new BmpLoader()
				.loadBmp(ImageMetadata.fqimage(keyword.pic)
						.缩放参数(width, ImageMetadata.ThumbnailMode.指定目标图片宽度_高度等比缩放), 
						mLoadOwner, new ILoadResultHandle<BmpLoadResult>() {
							
							@Override
							public void onResultHandle(BmpLoadResult result) {
								// The lookups go through the list view by tag and give null when
								// no visible row currently carries this keyword.
								ProgressBar loadingBar = (ProgressBar) mAdapterView
										.findViewWithTag(keyword._id + "_loading_bar_tag");
								ViewUtil.setViewVisibility(loadingBar, View.GONE);
								
								Bitmap bmp = null;
								if (result != null) {
									bmp = result.getBmp();
									// The result is cached even when no row matches, so the next
									// getView for this keyword uses it without loading again.
									mBmpMap.put(keyword._id, bmp);
								}
								ImageView collections_keywords_item_selector = (ImageView) mAdapterView
										.findViewWithTag(keyword._id + SHADE_TAG);
								if (collections_keywords_item_selector != null && bmp != null) {
									ViewGroup.LayoutParams shadowParams = collections_keywords_item_selector
											.getLayoutParams();
									// Uses the same height offsets as getView so a row looks the
									// same whether its bitmap came from the cache or from the
									// loader.
									shadowParams.height = (int) (bmp.getHeight() + 4 * scale);
									collections_keywords_item_selector.setLayoutParams(shadowParams);
								}
								
								RelativeLayout collections_keywords_item_content_container = (RelativeLayout) mAdapterView
										.findViewWithTag(keyword._id + CONTAINER_TAG);
								if (collections_keywords_item_content_container != null && bmp != null) {
									RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) collections_keywords_item_content_container
											.getLayoutParams();
									containerParams.height = (int) (bmp
											.getHeight() + 24 * scale);
									collections_keywords_item_content_container.setLayoutParams(containerParams);
								}
								
								ImageView collections_keywords_item_bg = (ImageView) mAdapterView
										.findViewWithTag(keyword._id);
								if (collections_keywords_item_bg != null && bmp != null) {
									ViewGroup.LayoutParams imageParams = collections_keywords_item_bg
											.getLayoutParams();
									imageParams.height = (int) (bmp.getHeight() + 4 * scale);
									collections_keywords_item_bg.setLayoutParams(imageParams);
									collections_keywords_item_bg.setImageBitmap(bmp);
								}	
							}
						});	
	}

	/**
	 * 删除指定位置的关键字，并回收对应的图片
	 */
	public void recycleItem(List<Keyword> listviewDatasList, int position) {
		// The id is read before removal, because afterwards the position points to another item.
		String picId = listviewDatasList.get(position)._id;
		listviewDatasList.remove(position);
		notifyDataSetChanged();
		
		// The cache is searched for the removed id; the loop breaks right after removing the
		// entry, so iteration does not continue over the changed map.
		Set<Map.Entry<String, Bitmap>> set = mBmpMap.entrySet();
		for (Map.Entry<String, Bitmap> me : set) {
			if (StringUtils.equals(picId, me.getKey())) {
				recycleBitmap(me);
				mBmpMap.remove(me.getKey());
				break;
			}
		}
	}
	
	/**
	 * Holds the row's views, stored as the row's tag on creation and read back when the row is
	 * reused.
	 */
	class ViewHolder {
		TextView dateTV1;
		TextView dateTV2;
		ImageView dotImg;
		RelativeLayout contentContainer;
		ImageView contentImg;
		ProgressBar loadingBar;
		TextView contentText;
		ImageView shadeImg;
		LinearLayout dashlineContainer;
	}
}
