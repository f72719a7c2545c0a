/*
 * Builds one content page of the keyword details screen from a KeywordPage passed in the
 * arguments: a top picture, a text block with a page-number tile to its left, and an optional
 * background behind the text. onInitView inflates the layout and fills the text, and then
 * onInitViewAttribute sizes the views from the screen metrics in Configs and starts the image
 * requests, each URL carrying the pixel size it will be shown at. Downloaded backgrounds are kept
 * in listBitmap, and onDestroyView looks the top picture up in the activity's bitmap map under
 * picId, so that all of them can be detached and recycled.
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
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.KeywordPage;
import com.peltevel.apps.taurus.http.ImageDownloader;
import com.peltevel.apps.taurus.ui.KeywordDetailsActivity;
import com.peltevel.apps.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class KeywordDetailsContentFragment extends KeywordBaseFragment{
	
	
	/*****************INIT_HEIGHT*****************/
	/**中间页章节标签图片高度（px）*/
	private static final float INIT_IMAGE_HEIGHT=640f;
	/**中间页文字块高度（px）*/
	private static final float INIT_TEXT_HEIGHT=188f;
	/**中间页文字块单行空白高度（px）*/
	private static final float INIT_BLANK_HEIGHT=91f;
	/*****************INIT_HEIGHT*****************/
	
	/*****************ChangeHeight***************/
	/**中间页左侧页数小块图片的高度*/
	private static final float NUMBER_HEIGHT_IMAGE=214f;
	/**中间页左侧页数小块图片的宽度*/
	private static final float NUMBER_WIDTH_IMAGE=145f;
	/******************ChangeHeight***************/
	
	/*****************Latout*********************/
	private RelativeLayout textBlockLayout;
	/**
	 * Holds the downloaded text background set in loadBackgroundImage; onDestroyView clears it
	 * before its bitmap is recycled.
	 */
	private RelativeLayout textBlockBackground;
	/**
	 * Read from the arguments in onInitView; onInitViewAttribute relies on it having been set
	 * there first.
	 */
	private KeywordPage page;
	/******************Latout**********************/
	
	private static final String KEYWORDS_PAGE_NUM="page";
	/***章节图片***/
	private ImageView mMiddlePageImage;
	/****文本***/
	private TextView mRecommendText;
	/***文本页数***/
	private TextView mPageNumTextView;
	private ProgressBar mProgressBar;
	private View mLine;
	private ViewGroup mView;
	/***中间页背景图片可能用到多张图片,防止泄露,存入list***/
	private List<Bitmap> listBitmap=new ArrayList<Bitmap>();
	
	/**
	 * Returns {picture shrink, blank shrink} in 640-basis units, derived from how far
	 * Configs.sPhoneScale lies from the baseline 1.7777778. Example for 1.6667: Δx=0.1111, so
	 * Δy=360Δx=40 and Δz=140Δx=15.56, and the caller makes the picture 640-40=600 and the blank
	 * above the text 91-15.56=75.44 units high. At exactly the baseline both values are 0.
	 */
	private float [] getDelta(){
		float axy=Configs.sPhoneScale;
		float A=1.7777778f;//基准值
		float deltaX=A-axy;//变换效果
		float deltaY;
		float deltaZ;
		float k=360*deltaX;
	    // Above the baseline Δx is negative, so Δz=180Δx+140Δx=320Δx is negative too, and callers
	    // use its absolute value; e.g. 2.0 gives Δz of about -71.11.
	    if(axy>1.7777778f){
	    	deltaY=0f;
		    deltaZ=(k-deltaY)/2+140*deltaX;
	    }else if(axy<1.5f){
	    	deltaY=100;
	    	deltaZ=(k-deltaY)/2+140*deltaX;
	    }else{
	    	deltaY=360*deltaX;
	    	deltaZ=140f*deltaX;
	    }
	    Logger.d(getClass(), "Δx="+deltaX+", Δy="+deltaY+", Δz="+deltaZ);
		return new float[] {deltaY,deltaZ};
	}
	
	/**
	 * The page is stored as a Serializable argument under the "page" key so that onInitView can
	 * read it back.
	 */
	public static KeywordDetailsContentFragment newInstance(KeywordPage page){
		KeywordDetailsContentFragment f=new KeywordDetailsContentFragment();
		Bundle args=new Bundle();
		args.putSerializable(KEYWORDS_PAGE_NUM, page);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Downloads an image and sets it as the view's background; a blank URL or the value "0" means
	 * there is no image, and nothing is requested.
	 */
	public void loadBackgroundImage(final View view,String url){
		if(StringUtils.isBlank(url) || StringUtils.equals(url, "0")){
			
			return;
		}
		ImageDownloader downloader=new ImageDownloader(2,url);
		downloader.download(this, new ImageDownloader.ImageResultHandler() {
			@Override
			public void onResultHandle(byte[] data) {
				// The result can arrive after the view is gone, so the destroy flag is checked
				// before decoding and again after it; a bitmap decoded too late is recycled at
				// once instead of being shown.
				if(data == null || ismDestroyViewFlag()){
					return;
				}
				Bitmap bit=BitmapFactory.decodeByteArray(data, 0, data.length);
				if(bit==null){
					return;
				}
				if(ismDestroyViewFlag()){
					bit.recycle();
					return;
				}
				// Every bitmap set as a background here goes into this list so that onDestroyView
				// can recycle it.
				listBitmap.add(bit);
				BitmapDrawable bd = new BitmapDrawable(bit);
				view.setBackgroundDrawable(bd);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The top picture is found by picId in the host activity's map, so mContext must be a
		// KeywordDetailsActivity; the ImageView is cleared first so that it no longer draws a
		// bitmap about to be recycled.
		Bitmap bit = (Bitmap) ((KeywordDetailsActivity)mContext).getBitmapMap().get(picId);
		if (bit != null && !bit.isRecycled()) {
			if (mMiddlePageImage != null) {
				mMiddlePageImage.setImageBitmap(null);
			}
			bit.recycle();
		}
		// Both views that can show a bitmap from listBitmap lose their backgrounds before the
		// bitmaps are recycled, and the list is then emptied.
		if (listBitmap != null && listBitmap.size() > 0) {
			if (mPageNumTextView != null) {
				mPageNumTextView.setBackgroundDrawable(null);
			}
			if (textBlockBackground != null) {
				textBlockBackground.setBackgroundDrawable(null);
			}
			for (Bitmap b : listBitmap) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			listBitmap.clear();
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=(ViewGroup) inflater.inflate(R.layout.keyword_content_page, null);
		//中间页背景图片
		mMiddlePageImage=(ImageView) mView.findViewById(R.id.middlepage_image);
		//中间页文字块
		textBlockLayout=(RelativeLayout) mView.findViewById(R.id.text_block_layout);
		textBlockBackground=(RelativeLayout) mView.findViewById(R.id.middlepage_text_bg);
		//页面左侧小块(页数)
		mPageNumTextView=(TextView) mView.findViewById(R.id.keywords_number);
		//分割线
		mLine=mView.findViewById(R.id.keywords_line);
		//推荐文本
		mRecommendText=(TextView) mView.findViewById(R.id.keywords_text);
		mProgressBar=(ProgressBar)mView.findViewById(R.id.loading_image);
		// The page and its layout value are read here, because onInitViewAttribute uses page
		// afterwards.
		page=(KeywordPage) getArguments().getSerializable(KEYWORDS_PAGE_NUM);
		layout=page.layout;
		if(mRecommendText!=null){
			mRecommendText.setText(page.text);
			// The line count is only known once the text is laid out, so spacing and top padding
			// are set in a runnable posted 10 ms later. Up to 3 lines gives spacing 12 and padding
			// 9; 4 lines gives spacing 6 and padding 6; more lines give spacing 6 and padding 0.
			// The top padding is (padding-offset)·scale_640, so 3 lines give 7·scale_640 px.
			mRecommendText.postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.d(KeywordDetailsContentFragment.class, "文本行数==="+mRecommendText.getLineCount());
					float space=6f;
					float offset=2f;
					float padding=0f;
					int lineCount= mRecommendText.getLineCount();
					if(lineCount<=3){
					    space=12f;
						offset=2f;
						padding=9f;
					}else if(lineCount==4){
						offset=2f;
						padding=6f;
					}else{
						offset=2f;
						padding=0f;
					}
					mRecommendText.setLineSpacing(Configs.scale_640*space, 1);
					mRecommendText.setPadding(0, (int)((padding-offset)*Configs.scale_640), 0, 0);
				}
			}, 10);
		}
		return mView;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		String pageIconUrl;
		// The Δ values feed the picture height and the blank above the text block below.
		float [] delta =getDelta();
		//文字块居右
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) mRecommendText.getLayoutParams();
		// Sizes are given on a 640-wide basis and multiplied by Configs.scale_640. Dividing the
		// text size by sDensity turns those pixels into the sp units that setTextSize takes, so 28
		// basis units show as 28·scale_640 px at the default font scale.
		layoutParams.width=(int) (420*Configs.scale_640);
		mRecommendText.setLayoutParams(layoutParams);
		mRecommendText.setTextSize(28*Configs.scale_640/Configs.sDensity);
		//设置中间页图片塌陷
		RelativeLayout.LayoutParams imageParams=(RelativeLayout.LayoutParams) mMiddlePageImage.getLayoutParams();
		// Both branches of the conditional yield |Δy|, so a screen either above or below the
		// baseline shrinks the picture.
		imageParams.height=(int) ((INIT_IMAGE_HEIGHT-(delta[0]>0?delta[0]:Math.abs(delta[0])))*Configs.scale_640);
		mMiddlePageImage.setLayoutParams(imageParams);
		//设置文字块上方空白
		ViewGroup.MarginLayoutParams margin=null;
		margin= (ViewGroup.MarginLayoutParams)textBlockLayout.getLayoutParams();
		// The same is done with |Δz| for the blank above the text; the text block's own height
		// stays fixed at 188 basis units.
		margin.topMargin=(int) ((INIT_BLANK_HEIGHT-(delta[1]>0?delta[1]:Math.abs(delta[1])))*Configs.scale_640);
		margin.height=(int) (Configs.scale_640 * INIT_TEXT_HEIGHT);
		//实现推荐文本居右
		margin.rightMargin=(int)(55f*Configs.scale_640);
		//设置分割线及文字块左侧页数小块的边距
		RelativeLayout.LayoutParams lp=(android.widget.RelativeLayout.LayoutParams) mLine.getLayoutParams();
		lp.height=(int) (Configs.scale_640 * INIT_TEXT_HEIGHT);
		lp.rightMargin=(int) (32f*Configs.scale_640);
		// With a page icon, the number tile is a downloaded image sized on a 720 basis (145×214
		// ×scale_720), and its URL asks for exactly that size. Without one, the tile shows
		// page.pageNum as bold text, and the line and the text block get left margins instead.
		if(StringUtils.isNotBlank(page.pageIcon) && !StringUtils.equals(page.pageIcon, "0")){
			lp.leftMargin=0;
			margin.leftMargin=0;
			//中间文字块左侧数字小块尺寸
			int imageHeight=(int) (NUMBER_HEIGHT_IMAGE*Configs.scale_720);
			int imageWidth=(int) (NUMBER_WIDTH_IMAGE*Configs.scale_720);
			//设置中间文字块左侧页数小块的高度宽度
			RelativeLayout.LayoutParams p=(android.widget.RelativeLayout.LayoutParams) mPageNumTextView.getLayoutParams();
			p.height=imageHeight;
			p.width=imageWidth;
			mPageNumTextView.setLayoutParams(p);
			//请求url带尺寸信息
			pageIconUrl=page.pageIcon+"?w="+imageWidth+"&h="+imageHeight;
			Logger.d(KeywordDetailsContentFragment.class, "pageIconUrl===="+pageIconUrl);
			loadBackgroundImage(mPageNumTextView, pageIconUrl);
		}else{
			lp.leftMargin=(int) (32f*Configs.scale_640);
			margin.leftMargin=(int)(40*Configs.scale_640);
			mPageNumTextView.getPaint().setFakeBoldText(true);
			mPageNumTextView.setTextSize(30*Configs.scale_640/Configs.sDensity);
			mPageNumTextView.setText(page.pageNum);
		}
    	// Margins changed in either branch only take effect once the params are set back on the
    	// views.
    	mLine.setLayoutParams(lp);
		textBlockLayout.setLayoutParams(margin);
		//中间页背景图请求url:url带尺寸信息
		picId = page.pic + "?w=" + (int) Configs.sResolutionWidth + "&h="+imageParams.height;
		Logger.d(getClass(), "中间页面请求的图片url带尺寸  url=="+picId);
		getPicture(picId, mMiddlePageImage, this,mProgressBar);
		
		//设置背景图片
		if(StringUtils.isNotBlank(page.textBg) && !StringUtils.equals(page.textBg, "0")){
			// The text background fills the screen height left below the picture, less 96 units on
			// the 720 basis.
			int bgHeight=(int) (Configs.sResolutionHeight-imageParams.height-96*Configs.scale_720);
			pageIconUrl=page.textBg+"?w="+(int) Configs.sResolutionWidth+"&h="+bgHeight;
			Logger.d(KeywordDetailsContentFragment.class, "textBgUrl=========="+pageIconUrl);
			loadBackgroundImage(textBlockBackground, pageIconUrl);
		}
		Logger.d(getClass(), "scale="+Configs.scale_640+", 文字块高度="+lp.height+", 文字块上方空白高度="+margin.topMargin+", 图片高度="+imageParams.height+", page.pageIcon= "+page.pageIcon+", page.textBg== "+page.textBg);
	}

}
