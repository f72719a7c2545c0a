/*
 * A single guide screen that sizes its image and button from pixel values scaled by
 * Configs.wScale720. Its button moves SplashActivity on to a StyleSettingFragment and records the
 * tap. When the view is destroyed, the background drawables of the three views are recycled to
 * release their bitmaps.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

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

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.util.graphics.BmpUtil;

public class GuidePageFragment extends BaseFragment implements View.OnClickListener{

	private LinearLayout mGuideLayout;
	private RelativeLayout mBtnLayout;
	private ImageView mGuideImg;
	private Button mBtn;
	
	public static GuidePageFragment newInstance(){
		GuidePageFragment gpf = new GuidePageFragment();
		return gpf;
	}
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.guide_page, container, false);
		mGuideLayout = (LinearLayout) root.findViewById(R.id.image_layout);
		mBtnLayout = (RelativeLayout) root.findViewById(R.id.btn_layout);
		mGuideImg = (ImageView) root.findViewById(R.id.image);
		// A bitmap decoded here, not the shared cached one, so onDestroyView may recycle it.
		mGuideImg.setBackgroundDrawable(new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.guide1)));
		mBtn = (Button) root.findViewById(R.id.guide_btn);
		// Values are given in design pixels and multiplied by wScale720, and the int cast
		// truncates. With a factor of 1.5, 356 becomes 534.
		mGuideLayout.setPadding(0, (int)(356*Configs.wScale720), 0, (int)(336*Configs.wScale720));
		// The cast requires the image's parent in guide_page to be a LinearLayout, or it throws
		// ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGuideImg.getLayoutParams();
		layoutParams.width = (int)(635*Configs.wScale720);
		layoutParams.height = (int)(3694*Configs.wScale720);
		mGuideImg.setLayoutParams(layoutParams);
		mBtnLayout.setPadding(0, 0, 0, (int)(426*Configs.wScale720));
		// Likewise, the button must sit in a RelativeLayout for this cast to succeed.
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mBtn.getLayoutParams();
		lp.height = (int)(84*Configs.wScale720);
		lp.width = (int)(270*Configs.wScale720);
		mBtn.setLayoutParams(lp);
		mBtn.setOnClickListener(this);
		return root;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_btn:
			((SplashActivity)getActivity()).enterSpalshContentFragment(StyleSettingFragment.newInstance(true));
			TrackHelper.track(mContext, TaurusTrackEvent._101_立即测试);
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The fields are null if onInitView never ran, so each view is checked before its
		// background is recycled.
		if(mGuideLayout != null){
			BmpUtil.recycleDrawable(mGuideLayout.getBackground());
		}
		if(mGuideImg != null){
			BmpUtil.recycleDrawable(mGuideImg.getBackground());
		}
		if(mBtn != null){
			BmpUtil.recycleDrawable(mBtn.getBackground());
		}
	}
}
