/*
 * Shows one picture full screen on a black background in a GestureImageView, with a centered
 * ProgressBar while it loads. loadBmp fetches the picture by id, scales it to the device size and
 * rebuilds both children before showing it, so the click and long-click listeners are kept in
 * fields and reattached by addViews on each rebuild. The view owns the displayed bitmap and
 * recycles the previous one on each successful load.
 */
package com.peltevel.apps.taurus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.TPImageMetadata;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.gestureimageView.GestureImageView;

/**
 * 展示及处理图片手势
 */
public class ShowGestureView extends RelativeLayout
{
	private GestureImageView gestureImageView;
	private ProgressBar loadingBar;

	/**
	 * Scaled bitmap currently shown, null until the first successful load; the next successful
	 * load replaces and recycles it.
	 */
	private Bitmap bmp;

	private View.OnClickListener onClickListener;
	private View.OnLongClickListener onLongClickListener;

	public Bitmap getBmp()
	{
		return bmp;
	}

	public ShowGestureView(Context context)
	{
		super(context);
		init(context);
	}

	public ShowGestureView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		init(context);
	}

	public ShowGestureView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		init(context);
	}

	/**
	 * 添加布局
	 */
	private void addViews(Context context)
	{
		//手势图片
		LayoutParams image_params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		gestureImageView = new GestureImageView(context);
		gestureImageView.setLayoutParams(image_params);
		gestureImageView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

		addView(gestureImageView);
		// At construction these fields are still null; on a rebuild they reattach the listeners
		// set earlier to the new image view.
		setGestureImgOnClickListener(onClickListener);
		setGestureImgOnLongClickListener(onLongClickListener);

		//添加loading
		LayoutParams loading_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		loading_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingBar = new ProgressBar(context);
		loadingBar.setLayoutParams(loading_params);
		addView(loadingBar);
	}

	private void init(Context context)
	{
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundResource(android.R.color.black);
		this.setLayoutParams(params);

		addViews(context);
	}

	private void setGestureImgOnClickListener(View.OnClickListener onClickListener)
	{
		if(gestureImageView != null)
		{
			gestureImageView.setClickable(true);
			gestureImageView.setOnClickListener(onClickListener);
		}
	}

	private void setGestureImgOnLongClickListener(View.OnLongClickListener onLongClickListener)
	{
		if(gestureImageView != null)
		{
			gestureImageView.setLongClickable(true);
			gestureImageView.setOnLongClickListener(onLongClickListener);
		}
	}

	/**
	 * 加载Bmp
	 */
	public void loadBmp(ILoadOwner owner,String picId)
	{
		// A null result or one with an unusable bitmap shows a toast and hides the spinner.
		ViewUtil.setViewVisibility(loadingBar,View.VISIBLE);
		BmpLoader bmpLoader = new BmpLoader();
		bmpLoader.loadBmp(new TPImageMetadata(picId),owner,
				new ILoadResultHandle<BmpLoadResult>()
				{
					@Override
					public void onResultHandle(BmpLoadResult result)
					{
						if(result == null || !BmpUtil.bmpAvaliable(result.getBmp()))
						{
							Toast.makeText(TaurusInitializer.getApp(),R.string.pic_load_fail,Toast.LENGTH_SHORT).show();
							// On failure the current picture and bitmap stay as they were.
							ViewUtil.setViewVisibility(loadingBar,View.GONE);
						}
						else if(BmpUtil.bmpAvaliable(result.getBmp()))
						{
							// The loaded bitmap is scaled to Configs.devicePointWidth by
							// Configs.devicePointHeight before it is displayed.
							Bitmap scaledBitmap = BmpUtil.scaleBitmap(result.getBmp(),Configs.devicePointWidth,Configs.devicePointHeight);
							if(gestureImageView != null)
							{
								// Discards the old image view and spinner and creates fresh ones,
								// so the new ProgressBar starts visible and has to be hidden
								// below.
								removeAllViews();
								addViews(getContext());
								gestureImageView.setImageBitmap(scaledBitmap);
								// The previous bitmap is recycled only after the view that drew it
								// was removed and the new one is set.
								BmpUtil.recycleBmp(bmp);
								bmp = scaledBitmap;
								ViewUtil.setViewVisibility(loadingBar,View.GONE);
							}
							else
							{
								// With no image view to show it, the scaled copy is freed instead
								// of kept.
								BmpUtil.recycleBmp(scaledBitmap);
							}
						}
					}
				});
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		// Listeners go to the inner image view instead of this layout, and the field keeps them
		// for the next rebuild.
		this.onClickListener = onClickListener;
		setGestureImgOnClickListener(onClickListener);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener)
	{
		this.onLongClickListener = onLongClickListener;
		setGestureImgOnLongClickListener(onLongClickListener);
	}
}
