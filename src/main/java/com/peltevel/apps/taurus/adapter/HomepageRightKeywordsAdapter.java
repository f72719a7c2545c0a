/*
 * Shows the home page's keyword list, where each row has a thumbnail with the keyword over it,
 * plus a shade image and a border image. Row sizes are set once when a row is inflated, using a
 * width computed in the constructor. Bitmaps are cached in the inherited mBmpMap under the keyword
 * id, and the load callback finds the row's views again by tags written in getView. Before caching
 * a loaded bitmap, the callback checks that the keyword is still in mKeywords; otherwise it
 * recycles the bitmap.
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
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.ArrayList;

/**
 * 主页面右侧<关键字列表> Adapter
 * 
 */
public class HomepageRightKeywordsAdapter extends BmpBaseAdapter {

	/**
	 * Thumbnail and shade width in pixels, also sent to the loader as the target width.
	 */
	private int width;
	/**
	 * Screen density, kept so pixel text sizes can be converted to the units setTextSize expects.
	 */
	private final float mDeviceDensity;
	private ArrayList<Keyword> mKeywords;
	/**
	 * Suffixes added to the keyword id to tag the border and shade images for the load callback.
	 */
	private static final String BORDER_TAG = "border_tag";
	private static final String SHADE_TAG = "shade_tag";


	public HomepageRightKeywordsAdapter(Context context, ILoadOwner loadOwner,
			ArrayList<Keyword> keywords, ListView listView) {
		super(context, loadOwner, listView);

		this.mDeviceDensity = Configs.obtainDensity(TaurusInitializer.getApp());
		mKeywords = keywords;
		// 计算关键字宽度，1080和1440宽度的屏幕再做修正
		width = (int) ((410 * Configs.wScale720) + 1);
		if (Configs.devicePointWidth == 1080) {
			width -= 3;
		}
		if (Configs.devicePointWidth == 1440) {
			width -= 10;
		}
	}

	@Override
	public int getCount() {
		return mKeywords.size();
	}

	@Override
	public Object getItem(int position) {
		return mKeywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {		
			convertView = mInflater.inflate(R.layout.homepage_right_keywords_list_item, null);
			holder = new ViewHolder();
			holder.keyImage = (ImageView) convertView.findViewById(R.id.keywords_bg);
			holder.keyWordsText = (TextView) convertView.findViewById(R.id.keywords_text);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
			
			holder.shadeImg = (ImageView) convertView.findViewById(R.id.shade_keyword);
			holder.borderImg = (ImageView) convertView.findViewById(R.id.border_keyword);
			
			convertView.setTag(holder);
			
			RelativeLayout.LayoutParams borderImgLayoutParams = (RelativeLayout.LayoutParams) holder.borderImg.getLayoutParams();
			// The border is 24 base units wider than the 410-unit thumbnail so it frames it.
			borderImgLayoutParams.width = (int)(434 * Configs.wScale720);
			holder.borderImg.setLayoutParams(borderImgLayoutParams);
			
			RelativeLayout.LayoutParams shadeImgLayoutParams = (RelativeLayout.LayoutParams) holder.shadeImg.getLayoutParams();
			shadeImgLayoutParams.width = width;
			holder.shadeImg.setLayoutParams(shadeImgLayoutParams);
			
			RelativeLayout.LayoutParams keyWordsTextLayoutParams = (RelativeLayout.LayoutParams) holder.keyWordsText.getLayoutParams();
			// Text margins are scaled from a 640 base, unlike the other sizes here, which use the
			// 720 base.
			keyWordsTextLayoutParams.topMargin = (int)(70 * Configs.wScale640);
			keyWordsTextLayoutParams.leftMargin = (int)(32 * Configs.wScale640);
			holder.keyWordsText.setLayoutParams(keyWordsTextLayoutParams);
			
			// 按720基准缩放后的像素大小再除以屏幕密度
			holder.keyWordsText.setTextSize((80f*Configs.wScale720) / mDeviceDensity);
			Logger.d(HomepageRightKeywordsAdapter.class, "获得关键字文字大小==" + holder.keyWordsText.getTextSize() + 
					         " 设置关键字大小setTextSize ==" + ((80f*Configs.wScale720) / mDeviceDensity) 
					         + ",边框的高 == " + borderImgLayoutParams.height + "宽===" + borderImgLayoutParams.width);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Keyword keyword = mKeywords.get(position);
		holder.keyWordsText.setText(keyword.word);
		
		// Tags are rewritten on every bind so a callback for a row's earlier keyword no longer
		// matches this reused row.
		holder.keyImage.setTag(keyword._id);
		holder.progressBar.setTag(keyword._id + "_loading_bar_tag");
		
		holder.shadeImg.setTag(keyword._id + SHADE_TAG);
		holder.borderImg.setTag(keyword._id + BORDER_TAG);
		Bitmap bmp = mBmpMap.get(keyword._id);
		if (bmp != null && !bmp.isRecycled()) {
			holder.progressBar.setVisibility(View.GONE);
			ViewGroup.LayoutParams picParams = holder.keyImage.getLayoutParams();
			// The image and shade match the bitmap's height, and the border is 25 scaled units
			// taller.
			picParams.height = bmp.getHeight();
			holder.keyImage.setLayoutParams(picParams);
			ViewGroup.LayoutParams shadeParams = holder.shadeImg.getLayoutParams();
			shadeParams.height = bmp.getHeight();
			holder.shadeImg.setLayoutParams(shadeParams);
			ViewGroup.LayoutParams borderParams = holder.borderImg.getLayoutParams();
			borderParams.height = (int) (bmp.getHeight() + 25 * Configs.wScale720);
			holder.borderImg.setLayoutParams(borderParams);
			holder.keyImage.setImageBitmap(bmp);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			// Clears the picture left over from a reused row, shows the spinner, and starts a
			// load.
			holder.keyImage.setImageBitmap(null);
			loadBitmap(position, keyword);
		}
		return convertView;
	}

	@Override
	protected void loadBitmap(final int position, Object data) {
		final Keyword keyword = (Keyword) data;
		
		new BmpLoader()
				.loadBmp(
						ImageMetadata.fqimage(keyword.pic).缩放参数(
								width, ImageMetadata.ThumbnailMode.指定目标图片宽度_高度等比缩放),
						mLoadOwner, new ILoadResultHandle<BmpLoadResult>() {

							@Override
							public void onResultHandle(BmpLoadResult result) {
								// 关键字已不在列表中时直接回收图片
								if(!mKeywords.contains(keyword)){
									if(result != null)
									{
										Bitmap bitmap = result.getBmp();
										if(bitmap != null)
											bitmap.recycle();
									}
								}else{
									ProgressBar progressBar = (ProgressBar) mAdapterView
											.findViewWithTag(keyword._id + "_loading_bar_tag");
									ViewUtil.setViewVisibility(progressBar, View.GONE);
		
									Bitmap bmp = null;
									if (result != null) {
										bmp = result.getBmp();
										// The bitmap is cached even if its row is off screen, so a
										// later getView takes it from the cache.
										mBmpMap.put(keyword._id, bmp);
									}
																
									ImageView shadeImg = (ImageView) mAdapterView
											.findViewWithTag(keyword._id + SHADE_TAG);
									if (shadeImg != null && bmp != null) {
										RelativeLayout.LayoutParams shadeImgParams = (RelativeLayout.LayoutParams) shadeImg.getLayoutParams();
										shadeImgParams.height = (int) (bmp.getHeight());
										shadeImg.setLayoutParams(shadeImgParams);
									}
									
									ImageView borderImg = (ImageView) mAdapterView
											.findViewWithTag(keyword._id + BORDER_TAG);
									if (borderImg != null && bmp != null) {
										RelativeLayout.LayoutParams borderImgParams = (RelativeLayout.LayoutParams) borderImg.getLayoutParams();
										borderImgParams.height = (int) (bmp.getHeight() + 25 * Configs.wScale720);
										borderImg.setLayoutParams(borderImgParams);
									}
									
									ImageView picImg = (ImageView) mAdapterView
											.findViewWithTag(keyword._id);
									if (picImg != null && bmp != null) {
										// The cast assumes the image sits in a RelativeLayout, as
										// the shade and border casts do.
										RelativeLayout.LayoutParams picImgParams = (RelativeLayout.LayoutParams) picImg.getLayoutParams();
										picImgParams.height = (int) (bmp.getHeight());
										picImg.setLayoutParams(picImgParams);
										picImg.setImageBitmap(bmp);
									}
								}
							}
						});
	}

	/**
	 * Holds the row's views, stored as the row's tag on creation and read back when the row is
	 * reused.
	 */
	class ViewHolder {
		ImageView keyImage;
		TextView keyWordsText;
		ProgressBar progressBar;
		
		ImageView shadeImg;
		ImageView borderImg;
	}
}
