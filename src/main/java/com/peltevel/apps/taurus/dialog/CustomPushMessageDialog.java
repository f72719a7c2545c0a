/*
 * Shows a server-pushed popup message over the topmost tracked activity, but skips it when the
 * home page is already displaying the section the message points to. showDialog checks that,
 * inflates the layout, replaces any push dialog still stored on that activity, rescales text and
 * spacing for screens that are not 720 units wide, and starts an optional asynchronous image load.
 * The buttons record a tracking event and close the dialog; confirm also hands the message id and
 * type to the home page activity. The loaded bitmap is kept in mBmp and freed when the dialog is
 * cancelled or dismissed, or right away if the dialog is no longer showing when the load finishes.
 */
package com.peltevel.apps.taurus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevel.apps.ActivitiesHolder;
import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.fragment.EventsFragment;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageCenterFragment;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageLeftMenuFragment;
import com.peltevel.apps.taurus.component.activity.fragment.SelectedBrandFragment;
import com.peltevel.apps.taurus.component.activity.fragment.TopicsFragment;
import com.peltevel.apps.taurus.entity.PushMessageWpType;
import com.peltevel.apps.taurus.entity.PushPopupMessage;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.load.LoadOwnerAct;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.RoundRectView;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class CustomPushMessageDialog implements View.OnClickListener,
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	private PushPopupMessage pushPopupMsg;
	/**
	 * Both scale factors are read once, when the object is created; sizes in this class are given
	 * in units of a 720-wide design and are multiplied by scale.
	 */
	private final float scale = Configs.wScale720;
	private final float mDeviceDensity = Configs.obtainDensity(TaurusInitializer.getApp());
	
	private Dialog mCustomPushDialog;
	private BaseBindActivity topActivity;
	
	private TextView pushTitle;
	private RoundRectView pushImage;
	private TextView pushContent;
	private Button pushCancleBtn;
	private Button pushConfirmBtn;
	/**
	 * Set by the image callback and recycled by onCancel, onDismiss or by the callback itself.
	 */
	private Bitmap mBmp;

	public CustomPushMessageDialog(PushPopupMessage msg) {
		this.pushPopupMsg = msg;
	}

	/**
	 * 判断当前页面下该类型的推送消息是否需要显示
	 */
	private boolean necessaryShow(PushMessageWpType type) {
		// A null type never shows. With more than one activity open the popup always shows,
		// because the home page is not on top.
		if (type == null) {
			return false;
		}
		
		ActivitiesHolder ah = ActivitiesHolder.getInstance();
		if (ah.size() > 1) {
			return true;
		}
		
		// The bottom activity is assumed to be a HomePageActivity; any other class makes this cast
		// throw.
		HomePageActivity homePage = (HomePageActivity) ah.getActivityAtPosition(0);
		if (homePage == null) {
			return true;
		}
		
		HomepageLeftMenuFragment homepageLeftMenuFragment = homePage.getHomepageLeftMenuFragment();
		if (homepageLeftMenuFragment == null) {
			return true;
		}
		
		BaseFragment f = homepageLeftMenuFragment.getTempOtherFragment();
		HomepageCenterFragment hcf = homePage.getHomepageCenterFragment();

		boolean neccessary = true;
		// 中心fragment已隐藏，且另一个fragment已添加
		if (hcf != null && hcf.isHidden() && f != null && f.isAdded()) {
			// 已在对应页面时无须显示
			if (type == PushMessageWpType.event) {
				neccessary = !(f instanceof EventsFragment);
			} else if (type == PushMessageWpType.shop) {
				if (f instanceof SelectedBrandFragment) {
					neccessary = false;
				}
			} else if (type == PushMessageWpType.topic){
				if (f instanceof TopicsFragment) {
					neccessary = false;
				}
			}
		}
		
		return neccessary;
	}
	
	private void setAttributesByScale720(){
		// Arguments are padding left, top, right, bottom and the text size, all in 720-design
		// units.
		setTextViewSpacingAndSize(pushTitle, 0, 20, 0, 56, 36);
		setTextViewSpacingAndSize(pushContent, 0, 44, 0, 66, 30);
		
		// 内容的宽度
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) pushContent.getLayoutParams();
		contentParams.width = (int) (490 * scale);
		pushContent.setLayoutParams(contentParams);
		
		// 取消和确定按钮字体大小
		pushCancleBtn.setTextSize(32 * scale / mDeviceDensity);
		pushConfirmBtn.setTextSize(32 * scale / mDeviceDensity);
		
		// 底部按钮组的与边框距离
		LinearLayout pushBtnsLayout = (LinearLayout) mCustomPushDialog.findViewById(R.id.push_btns_layout);
		ViewGroup.MarginLayoutParams btnsLayoutParams = (ViewGroup.MarginLayoutParams)pushBtnsLayout.getLayoutParams();
		btnsLayoutParams.bottomMargin = (int) (32 * scale);
		pushBtnsLayout.setLayoutParams(btnsLayoutParams);
	}
	
	private void setTextViewSpacingAndSize(TextView tv, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int textSize) {
		tv.setPadding((int)(paddingLeft * scale), (int)(paddingTop * scale), (int)(paddingRight * scale), (int)(paddingBottom * scale));
		tv.setTextSize(textSize * scale / mDeviceDensity);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		BmpUtil.recycleBmp(mBmp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_cancle_btn:
			mCustomPushDialog.dismiss();

			if (pushPopupMsg != null) {
				// The wpType value falls back to "" so a message without a type can still be
				// tracked.
				TrackHelper.track(topActivity, TrackEvent._44_点击不感兴趣, DateUtil.FORMATTER11.format(new Date()), 
						pushPopupMsg.id, pushPopupMsg.wpType != null ? pushPopupMsg.wpType.value : "", pushPopupMsg.title);
			}
			break;
		case R.id.push_confirm_btn:
			mCustomPushDialog.dismiss();

			if (pushPopupMsg != null) {
				TrackHelper.track(topActivity, TrackEvent._43_点击去看看, DateUtil.FORMATTER11.format(new Date()),
						pushPopupMsg.id, pushPopupMsg.wpType != null ? pushPopupMsg.wpType.value : "", pushPopupMsg.title);
				// When a non-home activity is on top, the request goes to the HomePageActivity at
				// the bottom of the stack; if none is found there, it is only logged.
				if (topActivity != null
						&& topActivity instanceof HomePageActivity) {
					((HomePageActivity) topActivity)
							.doClickconfirmCustomPushDialog(pushPopupMsg.id, pushPopupMsg.wpType);
				} else {
					// 当前显示的并不是HomePageActivity
					ActivitiesHolder ah = ActivitiesHolder.getInstance();
					HomePageActivity homePage = (HomePageActivity) ah.getActivityAtPosition(0);
					if (homePage != null) {
						homePage.doClickconfirmCustomPushDialog(pushPopupMsg.id,
								pushPopupMsg.wpType);
					} else {
						Logger.i(this.getClass(), "HomePageActivity未在ActivitiesHolder底部");
					}
				}
			}
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		BmpUtil.recycleBmp(mBmp);
	}

	public void showDialog(Activity act) {
		if (pushPopupMsg == null || !necessaryShow(pushPopupMsg.wpType)) {
			return;
		}
		{
			ActivitiesHolder ah = ActivitiesHolder.getInstance();
			// The last entry in the holder is treated as the foreground activity, and the dialog
			// is built on it rather than on act.
			topActivity = ah.getActivityAtPosition(ah.size() - 1);
			if (topActivity == null) {
				return;
			}
		}
		
		View pushDialogView = LayoutInflater.from(topActivity)
				.inflate(R.layout.dialog_push_message, null);
		pushTitle = (TextView) pushDialogView.findViewById(R.id.push_title);
		pushImage = (RoundRectView) pushDialogView.findViewById(R.id.push_img);
		pushContent = (TextView) pushDialogView.findViewById(R.id.push_content);
		pushCancleBtn = (Button) pushDialogView.findViewById(R.id.push_cancle_btn);
		pushConfirmBtn = (Button) pushDialogView.findViewById(R.id.push_confirm_btn);
		pushImage.setXYRadius((int)(Configs.wScale720 * 12), (int)(Configs.wScale720 * 12));

		pushTitle.setText(pushPopupMsg.title);
		pushContent.setText(pushPopupMsg.content);
		pushCancleBtn.setText(pushPopupMsg.cancelText);
		pushConfirmBtn.setText(pushPopupMsg.confirmText);

		pushCancleBtn.setOnClickListener(this);
		pushConfirmBtn.setOnClickListener(this);
		
		// Each activity keeps one push dialog; an older one still showing is dismissed before the
		// new one replaces it.
		mCustomPushDialog = topActivity.getCustomPushDialog();
		if (mCustomPushDialog != null && mCustomPushDialog.isShowing()) {
			mCustomPushDialog.dismiss();
		}
		mCustomPushDialog = new Dialog(topActivity, R.style.dialogWindow);
		topActivity.setCustomPushDialog(mCustomPushDialog);
		
		mCustomPushDialog.setContentView(pushDialogView);
		mCustomPushDialog.setOnCancelListener(this);
		mCustomPushDialog.setOnDismissListener(this);
		// At exactly 720 the sizes from the layout are used as they are.
		if (Configs.devicePointWidth != 720) {
			setAttributesByScale720();
		}
		
		WindowManager.LayoutParams windowLayoutParams = mCustomPushDialog.getWindow().getAttributes();
		windowLayoutParams.x = 0;
		// Moves the window by −80 design units from its default position, for example −120 px at
		// scale 1.5.
		windowLayoutParams.y = (int)(-80 * scale);
		mCustomPushDialog.onWindowAttributesChanged(windowLayoutParams);

		if (StringUtils.isNotEmpty(pushPopupMsg.imgId)) {
			BmpLoader fqImageLoader = new BmpLoader();
			fqImageLoader.loadBmp(ImageMetadata.fqimage(pushPopupMsg.imgId), 
					new LoadOwnerAct(act), new ILoadResultHandle<BmpLoadResult>() {

				@Override
				public void onResultHandle(BmpLoadResult result) {
					if (result != null) {
						mBmp = result.getBmp();
						// If the dialog was closed before the load finished, the bitmap is
						// recycled at once, because no close listener will run again for it.
						if (mCustomPushDialog != null && mCustomPushDialog.isShowing()) {
							int pushImageWidth;
							// The width is 620 units on screens narrower than 720 and 564
							// otherwise. Height keeps the aspect ratio using integer division
							// before scaling: a 600×300 bitmap gives 564 × 300 / 600 = 282, then ×
							// 1.5 = 423 px.
							if (Configs.devicePointWidth < 720) {
								pushImageWidth = 620;
							} else {
								pushImageWidth = 564;
							}
							
							LinearLayout.LayoutParams imgSizeParams = (LinearLayout.LayoutParams) pushImage.getLayoutParams();
							imgSizeParams.width = (int) (pushImageWidth * scale);
							imgSizeParams.height = (int) (pushImageWidth * mBmp.getHeight() / mBmp.getWidth() * scale);
							pushImage.setLayoutParams(imgSizeParams);
							ViewUtil.setImage(pushImage, mBmp);
						} else {
							BmpUtil.recycleBmp(mBmp);
						}
					}
				}

			});
		} else {
			// 不显示图片
			ViewUtil.setViewVisibility(pushImage, View.GONE);
		}
		
		mCustomPushDialog.show();
	}

}
