/*
 * Builds the vote-result dialog on the first call and reuses the same views on later calls. It has
 * a pie chart, a percentage label, a vote button, a close icon and a share button. Later calls
 * change only the texts, colours, window size and listeners. The pie animation reports progress
 * through mHandler, which rewrites the percentage label. Share sends the trimmed button text, the
 * share URL built in the constructor and a tracking entity to Share. The static flag 已点过分享按钮 is
 * set true on each show and cleared by the close and share buttons, so onDismiss tracks only
 * dismissals that happen without either.
 */
package com.peltevel.apps.taurus.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.graphics.GetWidgetHeightAndWidthUtil;
import com.peltevel.apps.view.ArcView;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 结果展示对话框
 */
public class ShowKeywordVoteResultDialog implements View.OnClickListener {

	private Context context;
	
	/**
	 * 显示结果对话框 
	 */
	private Dialog mDialogVoteResult;
	
	/** 关键字名称 */
	private String mKeywordName;

	/** 用来控制饼状图的扫面角的 */
	private static final int RECORD_PERCENT_POINTS = 1;
	
	/** 适配屏幕不同大小的 */
	private static float scale = Configs.wScale720;
	
	/**
	 * Keyword share link, formatted once in the constructor from UrlConstants.SHARE_KEYWORD_URL
	 * with the keyword id as argument {0}.
	 */
	private String shareUrl;
	
	/** 分享图标 */
	private Button shareSns;
	
	/** 关闭按钮 */
	private ImageView btnCancleResultDialog;
	
	/** 显示投票赞的内容 */
	private Button voteBtn;
	/**
	 * Text of the button shown last. The share handler trims trailing punctuation from this field
	 * in place, so a second share starts from the already trimmed text.
	 */
	private String voteBtnText;
	
	/** 中间的分数 */
	private TextView pointText;

	/** 百分之多少 的 */
	private TextView sameIdea;
	
	/** 饼图的View */
	private ArcView mArcView;
	
	/** 饼图中的分数 */
	private int point;
	
	/** 是否点过分享按钮,当显示对话框时，给默认值为TURE.点分享按钮为FALSE.点弹出世显示BUTTON为true*/
	private static boolean 已点过分享按钮 = false;
	
	/** 跟踪布局变化，为了处理影响 */
	private RelativeLayout mainContainer;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * class must be constructed on the UI thread for the label updates to run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				
				/**
				 * 为了删除消息
				 */
				if (null != msg.obj) {
					// Drops any other queued messages and callbacks whose obj is this same token
					// object, so a stale update with it is not applied later.
					mHandler.removeCallbacksAndMessages(msg.obj);
				}
				
				switch (msg.what) {

				// Messages of this kind must carry the percentage as an Integer in obj, since it
				// is cast and unboxed without a type check.
				case RECORD_PERCENT_POINTS:
					/**
					 * 饼图弧形旋转时，更新中间的百分比
					 */
					int points = (Integer) msg.obj;

					// Keeps the label off the extremes: 0 is shown as 1% and 100 as 99%, while a
					// value such as 57 stays 57%.
					switch (points) {
					case 0:
						points = points + 1;
						break;
					case 100:
						points = points - 1;
						break;
					}

					pointText.setText(points + "%");
					break;

				default:
					break;
				}
			}
		};
	};


	
	/**
	 * 构造器
	 * @param context
	 */
	public ShowKeywordVoteResultDialog(Context context,String keywordId,String mKeywordName) {
		this.context = context;
		this.mKeywordName = mKeywordName;
		shareUrl = MessageFormat.format(UrlConstants.SHARE_KEYWORD_URL, keywordId);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Clearing the flag before dismiss keeps onDismiss from tracking this close as voted but
		// not shared.
		case R.id.cancle_result_dialog:
			已点过分享按钮 = false;
			mDialogVoteResult.dismiss();
			break;
		case R.id.share_sns:
			// The context must be a KeywordDetailsActivity, otherwise this cast fails when share
			// is tapped.
			ImageMetadata imageMetadata =  ((KeywordDetailsActivity)context).obtainShareImageMetadata();
			
			/** 第一步：过滤掉文案最后的 「！ ... ～」*/
			voteBtnText = StringUtils.removeEnd(voteBtnText, "！");
			// Each suffix is removed at most once, in the order exclamation mark, ellipsis, tilde.
			// So "Great～！" becomes "Great～" after the first call and "Great" after the third.
			voteBtnText = StringUtils.removeEnd(voteBtnText, "…");
			voteBtnText = StringUtils.removeEnd(voteBtnText, "～");
			
			/** 第二步：按照产品组的要求显示语句 */
			String shareStr = String.format(context.getString(R.string.share_interation), voteBtnText);
			
			/** 第三步：向SNS所需的：显示分享页面统计页面*/
			Object[] params = {mKeywordName, AppIdDataHelper.getCityCodeOrDefault(),point};
			
			// Tracking parameters are the keyword name, the city code or its default, and the
			// voted point, in that order.
			TrackSharePageEntity trackEvent  = new TrackSharePageEntity(TrackSharePageEntity.SharePageTrackEvent.关键字投票按钮分享,params);
			Share share = new Share(context,imageMetadata, shareStr, shareUrl, trackEvent);
			// After the share sheet is shown the flag is cleared, so a later dismissal is not
			// tracked as an unshared vote.
			share.show();
			/** 显示分享自后，变为没有点过分享按钮*/
			已点过分享按钮= false;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 为了设置在不同屏下显示相同的效果,一律用公式X*the device wScale to 720
	 * @param view
	 * @param top
	 * @param left
	 * @param right
	 * @param bottom
	 */
	public void setSpacing(View view,int top,int left,int right,int bottom) {

		// The cast requires the view to sit in a RelativeLayout. Each margin is the 720-wide
		// design value times scale, truncated: with scale 1.5, top 40 becomes 60 px and left 10
		// becomes 15 px.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();

		lp.topMargin = (int) (top * scale);
		lp.leftMargin = (int) (left * scale);
		lp.rightMargin = (int) (right * scale);
		lp.bottomMargin = (int) (bottom * scale);

		view.setLayoutParams(lp);
	}
	

	
	/**
	 * 显示投票结果
	 * @param btnId 显示投票按钮的图片
	 * @param btnText 显示投票按钮的文本
	 * @param point  点赞的结果
	 * @param textcolor 显示投票按钮字体的颜色
	 * @param currentPage 当前一页
	 * */
	public void showDialogVoteResult(int btnId,String btnText,int point,int textcolor,final int currentPage) {
		// Dividing by density turns the scaled pixel sizes below into the sp values setTextSize
		// expects. For example, 68 × scale 1.5 / density 3 gives 34 sp, which is 102 px at the
		// default font scale.
		final float mDensity = Configs.obtainDensity(TaurusInitializer.getApp());
		// Views are inflated, wired and sized only on the first call; later calls skip this block
		// and reuse them.
		if (mDialogVoteResult == null) {
			
			View popupWindowview = LayoutInflater.from(
					context).inflate(R.layout.dialog_keyword_vote_result, null);
			
			mDialogVoteResult = new Dialog(context,R.style.dialogWindowResultAnim);
			mDialogVoteResult.setContentView(popupWindowview);
			
			/**
			 * 触屏取消 对话框,UI设计才用这种效果	
			 */

			mDialogVoteResult.setCanceledOnTouchOutside(true);
			
			/**
			 * 分享图标的布局
			 *  图标距上面：52-12，距右面是20 - 10
			 */
			shareSns = (Button) popupWindowview.findViewById(R.id.share_sns);
			
			shareSns.setOnClickListener(this);
			// Share icon spacing: 40 on top and 10 left and right, in design units.
			setSpacing(shareSns,40, 10, 10, 0);
			
			/**
			 * 设置Title的内容，由于设计像素不一样，所以都是一律用公式X*the device wScale to 720
			 * 
			 * 设置Title按钮的布局
			 */
			
			btnCancleResultDialog = (ImageView) popupWindowview
					.findViewById(R.id.cancle_result_dialog);
			
			/**
			 * 关闭按钮的大小适配
			 */
			btnCancleResultDialog.setPadding(0, (int) (14 * scale), (int) (8 * scale), 0);
			
			btnCancleResultDialog.setOnClickListener(this);
			
			voteBtn = (Button) popupWindowview.findViewById(R.id.btn_text);
			
			// The layout's padding is read first so the changes below are relative to it; because
			// this block runs once, they are not applied again.
			int left = voteBtn.getPaddingLeft();
			int top = voteBtn.getPaddingTop();
			int right = voteBtn.getPaddingRight();
			int bottom = voteBtn.getPaddingBottom();
			
			/** 关键字投票对话框时要，利用padding 进行 居中显示，最佳*/
			if(StringUtils.equals(btnText, context.getString(R.string.good_btn)) || StringUtils.equals(btnText, context.getString(R.string.no_feeling_btn))) {
				// For the like and no-feeling texts the content shifts right by 6 design units.
				// Every text is also raised by 3 units.
				voteBtn.setPadding((int)(left+6*scale),(int)(top-3*scale),(int)(right-6*scale),(int)(bottom+3*scale));	
			}else {
				voteBtn.setPadding(left,(int)(top-3*scale),right,(int)(bottom+3*scale));				
			}
			
			
			voteBtn.setWidth((int) (316*scale ));
			voteBtn.setHeight((int) (100*scale ));
			
			// The cast requires voteBtn to be a child of a RelativeLayout; the top margin pins it
			// at 438 design units.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) voteBtn.getLayoutParams();
			lp.topMargin = (int) (438* scale);	//需要手动指定位置
			voteBtn.setLayoutParams(lp);
			
			pointText = (TextView) popupWindowview.findViewById(R.id.point);
			
			pointText.setTextSize(68*scale / mDensity);
			//将文字加粗
			pointText.getPaint().setFakeBoldText(true);
			
			sameIdea = (TextView) popupWindowview.findViewById(R.id.same_ideal);
			sameIdea.setTextSize(32 * scale / mDensity);
			sameIdea.getPaint().setFakeBoldText(true);
			
			mArcView = (ArcView)popupWindowview.findViewById(R.id.arc_view);
			
			/**
			 * 分割线的适应问题
			 */
			View cutLine = popupWindowview.findViewById(R.id.cutline);
			setSpacing(cutLine, 36, 22, 22, 0);
			
			/**
			 * SurfaceView弧形的，适配
			 */
			ImageView imageView =  (ImageView) popupWindowview.findViewById(R.id.pie_image);
			// The arc view gets the same width and height as the pie image.
			mArcView.setWidth(GetWidgetHeightAndWidthUtil.getWidgetWidth(imageView));
			mArcView.setHeight(GetWidgetHeightAndWidthUtil.getWidgetHeight(imageView));
			
			/**
			 * 手风琴是适配的
			 */
			mainContainer = (RelativeLayout) popupWindowview.findViewById(R.id.vote_result_main_container);
			// Uses Configs.wScale720 directly; the scale field was read only once, when the class
			// was initialised.
			mainContainer.setPadding(mainContainer.getPaddingLeft(),(int)(13 * Configs.wScale720), mainContainer.getPaddingRight(), mainContainer.getPaddingBottom());
		}
		
		/** 
		 * 设置否已点过分享按钮
		 */
		已点过分享按钮 = true;
		
		// Kept for the share tracking parameters in onClick.
		this.point = point;
		
		this.voteBtnText = btnText;
		voteBtn.setText(btnText);
		
		// textcolor is a colour resource id, resolved here to a colour value.
		voteBtn.setTextColor(context.getResources().getColor(textcolor));
		
		voteBtn.setTextSize(40.5f*scale / mDensity );
		
		/** 设置对话框的大小 */
		Window window = mDialogVoteResult.getWindow();
		// Window placement in scaled design units. A height of 800 or less gives y 80, otherwise
		// 112; below 1280 gives a height of 805, otherwise 790; width is 712 either way. With
		// scale 1.5 and height 1920 the result is y 168 and a size of 1068 × 1185.
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		
		/** 手风琴的适配 */
		if(Configs.devicePointHeight<=800){
			wl.y = (int) (80 * scale);
			wl.width = (int) (712 * scale);
		}else{
			wl.y = (int) (112 * scale);
			wl.width = (int) (712 * scale);
		}
		
		if(Configs.devicePointHeight<1280){
			wl.height = (int) ( 805*scale);
		}else{
			wl.height = (int) (790 * scale);
		}
		
		// Pushes the edited attributes to the window on every call, before show().
		mDialogVoteResult.onWindowAttributesChanged(wl);
		
		// 设定显示动画  
        window.setWindowAnimations(R.style.dialogWindowResultAnim);  
		
		// Hands mHandler and RECORD_PERCENT_POINTS to the arc view along with the target point;
		// messages of that kind drive the percentage label.
		mArcView.smoothSlideSweepAngel(mHandler, RECORD_PERCENT_POINTS,
				point);
		
		
		//统计显示对话框的
		mDialogVoteResult.setOnShowListener(new DialogInterface.OnShowListener() {

			// Each time the dialog appears, a page-jump event for the share page is recorded.
			@Override
			public void onShow(DialogInterface dialog) {
				// 显示投票页面
				TrackHelper.track(context, TrackEvent._999_页面跳转, TrackPages._22201_关键字小鸟投票页面点击选项后分享页);
			}

		});
		
		// Both listeners are replaced on every call, so they use this call's btnText and
		// currentPage.
		mDialogVoteResult.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			// A dismissal by touching outside leaves the flag true and records the
			// voted-but-not-shared event with keyword, city code and button text. Either way, the
			// activity is then given the current page.
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				/** 如果点了关闭按钮，就不告诉后台，己点过分享按钮。如果没点就是点其它地方关闭*/
				if(已点过分享按钮) {
					/** 此统计是点其它地方关闭对话框。*/
					TrackHelper.track(context, TaurusTrackEvent._97_投了票但未分享即关闭关键字投票页面, mKeywordName,AppIdDataHelper.getCityCodeOrDefault(),btnText);
				}
				
				/** 关键字详情 onResume 触发 */
				((KeywordDetailsActivity)context).getCurrentPageAndTrackPage(currentPage);
			}
		});
		

		mDialogVoteResult.show();
	}
}
