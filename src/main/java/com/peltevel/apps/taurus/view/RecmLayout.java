/*
 * Builds a vertical list of recommendation rows, each a RecmItemView whose title, image and
 * clickable area are found by the tags "title", "img" and "rel". addRecmItems sends brands, then
 * other things, through addRecmItem, which sets a two-size title, wires a click that opens a
 * server jump URL in ShowWebViewActivity, and starts loadBitmap. Each loaded bitmap is kept in
 * mBmpMap so removeAllViews can recycle the tracked bitmaps once the rows are gone.
 */
package com.peltevel.apps.taurus.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 推荐
 */
public class RecmLayout extends LinearLayout
{
	/**
	 * Bitmaps shown in item images, keyed by image id; a second load with the same id replaces the
	 * entry. It is emptied only through removeAllViews.
	 */
	private Map<String,Bitmap> mBmpMap = new HashMap<>();

	public RecmLayout(Context context)
	{
		super(context);
	}

	public RecmLayout(Context context,AttributeSet attribute)
	{
		super(context,attribute);
	}

	public RecmLayout(Context context,AttributeSet attribute,int defStyle)
	{
		super(context,attribute,defStyle);
	}

	private void loadBitmap(ILoadOwner owner,final String imgId,final ImageView imageView)
	{
		new BmpLoader().loadBmp(ImageMetadata.fqimage(imgId),owner,
				new ILoadResultHandle<BmpLoadResult>()
				{
					@Override
					public void onResultHandle(BmpLoadResult result)
					{
						if (result != null)
						{
							Bitmap bmp = result.getBmp();
							// Only a usable bitmap is kept; if no view tagged "img" was found,
							// nothing can show it, so it is recycled at once instead of tracked.
							if (BmpUtil.bmpAvaliable(bmp))
							{
								if (imageView != null)
								{
									ViewUtil.setImage(imageView,bmp);
									mBmpMap.put(imgId,bmp);
								}
								else
								{
									bmp.recycle();
								}
							}
						}
					}
				});
	}

	private void recycleBitmaps()
	{
		if(!mBmpMap.isEmpty())
		{
			// Null and already-recycled entries are skipped so recycle runs at most once per
			// bitmap, then the map is cleared.
			for(Map.Entry<String,Bitmap> entry:mBmpMap.entrySet())
			{
				if(entry.getValue() != null && !entry.getValue().isRecycled())
				{
					entry.getValue().recycle();
				}
			}

			mBmpMap.clear();
		}
	}

	public void addRecmItem(String title,String subTitle,final String imgId,final String url,ILoadOwner owner)
	{
		RecmItemView recmItemView = new RecmItemView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Side margins are 32 and the top margin 15 times Configs.wScale720, truncated to int;
		// with a factor of 1.5 that gives 48 px at the sides and 22 px on top.
		layoutParams.setMargins((int)(32.0f * Configs.wScale720),(int)(15.0f * Configs.wScale720),(int)(32.0f * Configs.wScale720),0);

		recmItemView.setLayoutParams(layoutParams);
		TextView textView_title = (TextView) recmItemView.findViewWithTag("title");
		ImageView imageView_img = (ImageView) recmItemView.findViewWithTag("img");
		RelativeLayout rel = (RelativeLayout) recmItemView.findViewWithTag("rel");

		// Null titles become empty strings so the span offsets below stay valid; the tracking
		// parameter then receives the empty subtitle.
		title = title == null ? "" : title;
		subTitle = subTitle == null ? "" : subTitle;

		SpannableStringBuilder ssb = new SpannableStringBuilder(title);
		// The span starts at title.length(), so it covers this separator and the whole subtitle
		// while the title keeps the TextView's own size; with dip false the size is in pixels,
		// e.g. 30 * 1.5 = 45 px.
		ssb.append('\b');
		ssb.append(subTitle);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan((int)(30 * Configs.wScale720),false);
		ssb.setSpan(span,title.length(),ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView_title.append(ssb);

		addView(recmItemView);

		final String trackParam = subTitle;
		rel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//对于相对地址，需要把地址在转换一下
				LinkedHashMap<String,String> params = new LinkedHashMap<>();
				params.put("m","fragment");
				params.put("to",url);

				params = HttpUtil.addDefaultFragmentParams(params);
				// The item URL, relative or absolute, is passed as the "to" parameter of the jump
				// endpoint rather than opened directly.
				String actionUrl = UrlConstants.SERVER_HOST + "/api/jump";
				String targetUrl = HttpUtil.generateUrl(null,actionUrl,params,null,false,false);

				if(Env.isDebug())
				{
					targetUrl += "&dv=t";
				}

				//跳转至webView
				Intent intent = new Intent(getContext(),ShowWebViewActivity.class);
				// The cast below needs the view's context to be an Activity; any other Context
				// makes it throw.
				Bundle bundle = new Bundle();
				bundle.putString("显示Webview页面的url",targetUrl);
				bundle.putInt("参数名_查看网页入口代码",13);
				intent.putExtras(bundle);
				((Activity)getContext()).startActivity(intent);

				TrackHelper.track(getContext(),TaurusTrackEvent._119_首页点击Banner,trackParam);
			}
		});

		// Loading starts after the row is added, so the image fills in whenever the loader reports
		// back.
		loadBitmap(owner,imgId,imageView_img);
	}

	public void addRecmItems(WeatherAttire.Recm recm,ILoadOwner owner)
	{
		if(recm != null)
		{
			if(recm.brands != null)
			{
				for(WeatherAttire.RecommendBrand item : recm.brands)
				{
					// Brand rows link to a relative brand page built from the brand id;
					// other-thing rows use their own url. Null lists are skipped.
					addRecmItem(item.title,item.subtitle,item.img,"/api/appDailyAttire/pages/brand/" + item.id,owner);
				}
			}
			if(recm.things != null)
			{
				for(WeatherAttire.RecommendOtherThing item : recm.things)
				{
					addRecmItem(item.title,item.subtitle,item.img,item.url,owner);
				}
			}
		}
	}

	@Override
	public void removeAllViews()
	{
		// Views are removed before their bitmaps are recycled, so no attached ImageView still
		// draws a recycled bitmap.
		super.removeAllViews();
		recycleBitmaps();
	}
}
