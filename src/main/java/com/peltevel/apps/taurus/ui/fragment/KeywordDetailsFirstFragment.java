/*
 * Builds the first page of the keyword details screen: a large picture plus either a caption or a
 * downloaded icon, shown in a box whose layout is chosen by screen height. onInitView reads the
 * KeywordPage from the arguments, picks the box, and starts the picture request at screen width.
 * onInitViewAttribute then sizes the picture and the box. A downloaded icon is kept in mBit, and
 * onDestroyView recycles it together with the picture found in the activity's bitmap map under
 * picId.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.KeywordPage;
import com.peltevel.apps.taurus.http.ImageDownloader;
import com.peltevel.apps.taurus.ui.KeywordDetailsActivity;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.BorderTextView;

import org.apache.commons.lang3.StringUtils;

public class KeywordDetailsFirstFragment extends KeywordBaseFragment {
	private ViewGroup mView;
	private ProgressBar mProgressBar;
	private ImageView mFirstPageImage;
	private BorderTextView mTextLook;
	private RelativeLayout mTextLookLayout;
	/**
	 * Holds the last icon decoded by loadImage; it is recycled in onDestroyView.
	 */
	private Bitmap mBit;
	private KeywordPage page;

	/**
	 * Returns bottom margins in raw pixels for screens under 1100 px high: (1056.55-H)·29/70 when
	 * a caption is shown, and (1100-H)·29/70 otherwise. For H=960 these come to 40 and 58.
	 */
	private float [] getDelta(){
		float C=1056.55f;//基准值
		float D=1100f;//基准值
		float changeC=C-Configs.sResolutionHeight;
		float changeD=D-Configs.sResolutionHeight;
		float deltaX=changeC*29f/70f;//变换效果Δx
		float deltaY=changeD*29f/70f;//变换效果Δy
		Logger.d("Taurus", "关键字详情首页标题文本距离距离背景图图底部距离Δy ="+deltaX+", 标题图片距离背景图图底部距离 = "+deltaY);
		return new float []{deltaX,deltaY};
	}
	public static KeywordDetailsFirstFragment newInstance(KeywordPage page){
		KeywordDetailsFirstFragment f=new KeywordDetailsFirstFragment();
		Bundle args=new Bundle();
		args.putSerializable("keywords_firstpage", page);
		f.setArguments(args);
		return f;
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=(ViewGroup) inflater.inflate(R.layout.keyword_first_page, null);
		mFirstPageImage=(ImageView) mView.findViewById(R.id.firstpage_image);
		mProgressBar=(ProgressBar)mView.findViewById(R.id.loading_image);
		// Screens at least 1100 px high use the second box layout; the chosen box is made visible,
		// and its inner text view is used from then on.
		int id=Configs.sResolutionHeight>=1100f?R.id.first_page_text2:R.id.first_page_text1;
		mTextLookLayout=(RelativeLayout) mView.findViewById(id);
		mTextLookLayout.setVisibility(View.VISIBLE);
		mTextLook=(BorderTextView) mTextLookLayout.findViewById(R.id.text);
		page=(KeywordPage) getArguments().getSerializable("keywords_firstpage");
		//请求url带屏幕宽度参数w
		picId=page.pic + "?w=" + Configs.sResolutionWidth;
		layout =page.layout;
		getPicture(picId, mFirstPageImage, this,mProgressBar);
		return mView ; 
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		super.onInitViewAttribute(savedInstanceState);
		float[] delta =getDelta();
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) mFirstPageImage.getLayoutParams();
		layoutParams.height =(int) (864f*Configs.scale_640);
		mFirstPageImage.setLayoutParams(layoutParams);
		
		layoutParams=(RelativeLayout.LayoutParams) mTextLookLayout.getLayoutParams();
		// On tall screens the box takes whatever height is left below 1000 basis units; otherwise
		// its bottom margin comes from getDelta, unscaled.
		if(Configs.sResolutionHeight>=1100f){//屏幕较高时直接设置文本块高度
			float h=1000f*Configs.scale_640;
			layoutParams.height = (int) (Configs.sResolutionHeight-h);
		}else{
			if (StringUtils.isNotEmpty(page.text)) {//改变空白高度
				layoutParams.bottomMargin = (int) delta[0];
			} else {
				layoutParams.bottomMargin = (int) delta[1];
			}
		}
		mTextLookLayout.setLayoutParams(layoutParams);
		Logger.d(getClass(), "屏幕高度= "+Configs.sResolutionHeight +" , 图片高度 = "+Configs.scale_640 * (863-36));

		layoutParams =(RelativeLayout.LayoutParams) mTextLook.getLayoutParams();
		
		// Non-empty text takes precedence over pageIcon. With no text, a blank or "0" pageIcon
		// hides the view; otherwise the icon is downloaded as the view's background at 100 units
		// high.
		if (StringUtils.isNotEmpty(page.text)) {//文本展示
			layoutParams.height=(int) (64f*Configs.scale_640);
			mTextLook.setPadding((int) (34f*Configs.scale_640), 0,(int) (34f*Configs.scale_640), 0);
			// Alpha 128 of 255 makes the box background about half opaque.
			mTextLook.getBackground().setAlpha(128);
			mTextLook.setTextSize(30*Configs.scale_640/Configs.sDensity);
			mTextLook.setText(page.text);
		} else if(StringUtils.equals(page.pageIcon, "0") || StringUtils.isBlank(page.pageIcon) ) {//无东西展示
			mTextLook.setVisibility(View.GONE);
		}else{
			layoutParams.height = (int) (100f*Configs.scale_640);//设置图标的高
			loadImage(mTextLook, page.pageIcon);
		}
		Logger.d(getClass(), "关键字详情首页page.pageIcon = "+page.pageIcon);
		mTextLook.setLayoutParams(layoutParams);
	}
	
	/**
	 * This loader does no URL check; its only caller passes a pageIcon that is neither blank nor
	 * "0". The destroy flag is checked before and after decoding, and a bitmap decoded after the
	 * view is gone is recycled at once.
	 */
	public void loadImage(final View view,String url) {
		ImageDownloader downloader = new ImageDownloader(2, url);
		downloader.download(this, new ImageDownloader.ImageResultHandler() {
			@Override
			public void onResultHandle(byte[] data) {
				if(data == null || ismDestroyViewFlag()) {
					return;
				}

				mBit = BitmapFactory.decodeByteArray(data, 0, data.length);
				if(mBit == null) {
					return;
				}

				if(ismDestroyViewFlag()) {
					mBit.recycle();
					return;
				}

				BitmapDrawable bd = new BitmapDrawable(mBit);
				view.setBackgroundDrawable(bd);
			}
		});
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mContext must be a KeywordDetailsActivity; the ImageView and the text view's background
		// are detached before their bitmaps are recycled.
		Bitmap bit = (Bitmap) ((KeywordDetailsActivity)mContext).getBitmapMap().get(picId);
		if (bit != null && !bit.isRecycled()) {
			if (mFirstPageImage != null) {
				mFirstPageImage.setImageBitmap(null);
			}
			bit.recycle();
		}
		if (mBit != null && !mBit.isRecycled()) {
			if (mTextLook != null) {
				mTextLook.setBackgroundDrawable(null);
			}
			mBit.recycle();
		}
	}
}
