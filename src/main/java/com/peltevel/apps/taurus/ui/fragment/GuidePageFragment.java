/*
 * Shows a scrollable guide image with one button during the splash phase on HomePageActivity.
 * onInitView inflates the layout, sizes the button and image by Configs.scale_720 and chooses the
 * button artwork from DataHelper.getIsLaunchInviteQuizAlert(). It also sets a freshly decoded
 * bitmap as the image background. A button click reads that flag again, then either swaps the
 * splash for the style quiz or removes the splash and requests weather attire. onDestroyView
 * detaches and recycles the bitmap.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.util.GetWidgetHeightAndWidthUtil;
import com.peltevel.apps.util.Logger;

public class GuidePageFragment extends BaseFragment implements
		View.OnClickListener {
	private ScrollView mGuideContainer;
	private ImageView mWelcomeImg;
	private Button mBtn;
	private RelativeLayout mBtnLayout;
	private LinearLayout mImageLayout;

	public static GuidePageFragment newInstance() {
		GuidePageFragment guidePageFragment = new GuidePageFragment();
		return guidePageFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_btn:
			HomePageActivity act = (HomePageActivity) mContext;
			TrackHelper.track(mContext, TaurusTrackEvent._101_立即测试);
			// The flag is read again at click time, so the action follows its current value, which
			// may differ from the one that chose the button artwork.
			if (DataHelper.getIsLaunchInviteQuizAlert()) {
				act.replaceSplashContainer(StyleQuizFragment.newInstance(true));
			} else {
				act.removeSplashFragment();
				// The splash is removed first, then the weather attire request starts.
				act.doRequestWeatherAttire(false);
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mWelcomeImg != null) {
			// The cast holds because onInitView set a BitmapDrawable as this background.
			BitmapDrawable bitmap_drawable = (BitmapDrawable) mWelcomeImg
					.getBackground();
			if (bitmap_drawable != null) {
				Bitmap bmp = bitmap_drawable.getBitmap();
				// The background is cleared before recycling, so the view never draws a recycled
				// bitmap.
				mWelcomeImg.setBackgroundDrawable(null);
				// Guards against recycling twice if the bitmap was already freed.
				if (bmp != null && !bmp.isRecycled()) {
					try {
						bitmap_drawable.getBitmap().recycle();
						Logger.d(getClass(), "回收引导图成功");
					} catch (Exception e) {
						Logger.d(getClass(), "回收引导图失败");
					}
				}
			}
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mGuideContainer = (ScrollView) inflater.inflate(R.layout.guide_page,
				container, false);
		mWelcomeImg = (ImageView) mGuideContainer.findViewById(R.id.image);
		mBtn = (Button) mGuideContainer.findViewById(R.id.guide_btn);
		mBtnLayout = (RelativeLayout) mGuideContainer.findViewById(R.id.btn_layout);
		// Bottom padding is scale*90 + 336 pixels, with only the 90 scaled; at scale 1.0 that is
		// 426.
		mBtnLayout.setPadding(0, 0, 0, (int) (Configs.scale_720 * 90 + 336));
		mImageLayout = (LinearLayout) mGuideContainer.findViewById(R.id.image_layout);
		// These paddings are raw pixels and are not scaled.
		mImageLayout.setPadding(0, 356, 0, 336);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtn
				.getLayoutParams();
		// Sizes are given for a 720-wide base; at scale 1.5 the button becomes 126 by 405.
		lp.height = (int) (84 * Configs.scale_720);
		lp.width = (int) (270 * Configs.scale_720);
		mBtn.setLayoutParams(lp);
		mBtn.setOnClickListener(this);
		boolean flag = DataHelper.getIsLaunchInviteQuizAlert();
		if (flag) {
			mBtn.setBackgroundResource(R.drawable.guide_page_quize);
		} else {
			mBtn.setBackgroundResource(R.drawable.guide_page_use);
		}
		// A bitmap decoded here, not the shared cached one, so onDestroyView may recycle it.
		mWelcomeImg.setBackgroundDrawable(new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.guide_image)));
		// At scale 1.5 the image is 952 by 5541, since 635*1.5=952.5 truncates to 952.
		mWelcomeImg.getLayoutParams().width = (int) (635 * Configs.scale_720);
		mWelcomeImg.getLayoutParams().height = (int) (3694 * Configs.scale_720);
		mBtn.setVisibility(View.VISIBLE);
		// btnh, btnlh and imglh feed only the log line; btnlh repeats the padding formula above,
		// and imglh reads back the 336 set earlier.
		int btnh = GetWidgetHeightAndWidthUtil.getWidgetHeight(mBtn);
		int btnlh = (int) (Configs.scale_720 * 90 + 336);
		int imglh = mImageLayout.getPaddingBottom();
		Logger.d("Taurus", "引导按钮的高度=="+btnh+",按钮到底部距离=="+btnlh+",引导页背景图距离底部距离=="+imglh);
		return mGuideContainer;
	}
}
