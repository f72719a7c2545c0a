/*
 * Shows an item detail page. onInit reads the entry context from the extras and maps an integer
 * entry source to the Pages value used in every tracking call. onInitView fetches fresh item data
 * by id in the background and, depending on canBuy, fills the top and bottom containers with
 * either a buy pair or a details pair of fragments. The share button builds Weibo and two WeChat
 * targets through Umeng, but only after image data has been supplied through
 * setmShareBytesAndmShareBmp. Both back paths go through backToOperation, which may broadcast an
 * unfavourite before finishing.
 */
package com.peltevel.apps.taurus.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.UMServiceFactory;
import com.peltevel.apps.BaseActivity;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.share.AddWXPlatfromToUmeng;
import com.peltevel.apps.taurus.share.ItemShareClickListener;
import com.peltevel.apps.taurus.ui.fragment.ItemBottomBuyFragment;
import com.peltevel.apps.taurus.ui.fragment.ItemBottomDetailsFragment;
import com.peltevel.apps.taurus.ui.fragment.ItemTopBuyFragment;
import com.peltevel.apps.taurus.ui.fragment.ItemTopDetailsFragment;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.InterceptLayout;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public class ItemActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from "enter_item_param" and passed through unchanged to the top fragments and the share
	 * listeners.
	 */
	private String param = null;

	/**
	 * Set once in onInit from whichpageEnterItem. It is null for an unrecognised index and is
	 * passed to every tracking call.
	 */
	private Pages page = null;

	/**
	 * Maps the entry index 0 to 5 to a page constant, and any other value to null. For example, 3
	 * gives Pages.关键字查看相关单品详情. The local variable shadows the field of the same name.
	 */
	public Pages getCurrentPage(int whichpageEnterItem) {
		Pages page = null;
		switch (whichpageEnterItem) {

		case 0:
			page = Pages.我的收藏页面单品详情;
			break;

		case 1:
			page = Pages.推荐单品详细信息;
			break;

		case 2:
			page = Pages.相似商品详细信息;
			break;

		case 3:
			page = Pages.关键字查看相关单品详情;
			break;

		case 4:
			page = Pages.我的订单页面商品详情;
			break;

		case 5:
			page = Pages.精选品牌单品详情;
	        break;
		default:
			break;
		}
		return page;

	}

	/**
	 * Only when entered via "收藏页面进入单品页面" does it read the like mark from whichever top fragment is
	 * attached. The default of 1 sends nothing if neither fragment is attached. Any other value
	 * broadcasts "item.action.unfav" with the item id under "return_key". The activity finishes in
	 * every case.
	 */
	private void backToOperation() {
		if (StringUtils.equals(mWhichEnterItem, "收藏页面进入单品页面")) {
			int dislike = 1;
			if (mItemTopBuyFragment != null && mItemTopBuyFragment.isAdded()) {
				dislike = mItemTopBuyFragment.getmMarkLikeOrDislike();
			} else if (mItemTopDetailsFragment != null
					&& mItemTopDetailsFragment.isAdded()) {
				dislike = mItemTopDetailsFragment.getmMarkLikeOrDislike();
			}
			if (dislike != 1) {
				Intent intent = new Intent("item.action.unfav");
				intent.putExtra("return_key", mItemInfo._id);
				sendBroadcast(intent);
			}
		}
		finish();
	}

	/**
	 * Both replaces share one transaction, so the top and bottom appear together. State loss is
	 * allowed because this runs from an async callback that may fire after state is saved.
	 */
	private void initItemFragmentsWithTopAndBottom(BaseFragment topFragment,
			BaseFragment bottomFragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.item_top_container, topFragment);
		fragmentTransaction.replace(R.id.item_bottom_container,
				bottomFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public static final int SHOW_TIPS_NO_SIMILIAR = 0;
	public static final int SHOW_SIMILIAR_NO_TIPS = 1;

	private Item mItemInfo;

	private String mWhichEnterItem;

	private int mType;

	private int whichpageEnterItem;




	private TextView mShareBT;

	private ProgressBar mLoadingBar;

	/**
	 * Image data supplied from outside. While it is null, the share button only shows a wait
	 * dialog.
	 */
	private byte[] mShareBytes;

	private Bitmap mShareBmp;

	private CustomPlatform mWXPlatform;

	private CustomPlatform mWXCircle;

	private TextView mBrandTitle;


	private ImageView mBackBT;

	private ItemTopBuyFragment mItemTopBuyFragment;

	private ItemBottomBuyFragment mItemBottomBuyFragment;

	private ItemTopDetailsFragment mItemTopDetailsFragment;

	private ItemBottomDetailsFragment mItemBottomDetailsFragment;

	private InterceptLayout mInterceptLayout;

	/**
	 * Set in onDestroy and checked by the load callback, so views and fragments are never touched
	 * after destruction.
	 */
	private boolean mDestroyed = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child result with code 1000 is passed up with its data and this page closes,
		// whatever the request code was.
		if (resultCode == 1000) {
			if (requestCode == 300) {
				setResult(1000, data);
				finish();
			}
			setResult(1000, data);
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			backToOperation();
			// finish has already been called inside backToOperation, but execution continues, so
			// the tracking call still runs.
			TrackHelper.track(this, TaurusTrackEvent._05_点击返回, page);
			break;
		case R.id.btn_share:
			// Without image bytes the user gets an alert and the click ends here.
			if (mShareBytes == null) {
				DialogUtil.buildAlertDialog(this,
						getString(R.string.wait),
						getString(R.string.isloading_img),
						getString(R.string.is_ok), null).show();
				break;
			}

			// New WeChat platforms and listeners are built on each click from the current
			// mItemInfo.
			if (mItemInfo != null) {
				mWXPlatform = new CustomPlatform(getString(R.string.weixin),
						R.drawable.weixin_icon);
				mWXCircle = new CustomPlatform(getString(R.string.circle),
						R.drawable.wxcircel);
				AddWXPlatfromToUmeng addItem = new AddWXPlatfromToUmeng();
				addItem.initWeixinCustomPlatform(mWXPlatform, mWXCircle, this);// 向release添加微信好友和朋友圈分享，以及自定义的点击监听事件
				// MessageFormat replaces {0} with the item id, and the same link goes into the
				// Weibo, WeChat session and timeline content.
				String link = MessageFormat
						.format("http://app.example/api/taurusShareItem/{0}?mms=YOUR_MMS_ID&channel=360zhushou",
								mItemInfo._id);
				UMServiceFactory.shareTo(
						this,
						String.format(getString(R.string.share_item_weibo),
								mItemInfo.title, "示例网", link), mShareBytes);// 新浪微博的内容
				String wcon = String.format(
						getString(R.string.share_item_weixin_content),
						mItemInfo.title, "");// 微信内容
				// The session target gets the title-only content with flag false. The timeline
				// target below gets content that includes the link, a brand-based title and flag
				// true.
				mWXPlatform.clickListener = new ItemShareClickListener(
						"wxsession", wcon, mShareBmp, false,
						getString(R.string.share_item_weixin_title), this,
						link, mItemInfo._id,page,param);//微信添加点击监听事件
				
				String wcs = String.format(
						getString(R.string.share_item_weixin_circle_content),
						mItemInfo.title, link);

				String wcs_ex = String.format(
						getString(R.string.share_item_weixin_circle_title),
						mItemInfo.brand);

				mWXCircle.clickListener = new ItemShareClickListener(
						"wxtimeline", wcs, mShareBmp, true, wcs_ex, this, link,
						mItemInfo._id,page,param);// 朋友圈的内容
			}
			break;
		}
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		// Recycles the share bitmap only if it is not already recycled, and drops the byte array
		// reference.
		if (mShareBmp != null && !mShareBmp.isRecycled()) {
			mShareBmp.recycle();
		}
		if (mShareBytes != null) {
			mShareBytes = null;
		}
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// Defaults to empty when the key is absent.
		mWhichEnterItem = bundle.getString("哪个页面进入单品页面", StringUtils.EMPTY);
		mItemInfo = (Item) bundle.getSerializable("item");
		// Bundle.getInt returns 0 for a missing key, so an absent "whichpage_enter_item" maps to
		// Pages.我的收藏页面单品详情.
		mType = bundle.getInt("type");
		whichpageEnterItem = bundle.getInt("whichpage_enter_item");
		param = bundle.getString("enter_item_param");
        // Must follow the read of whichpageEnterItem, since page is derived from it.
        page = getCurrentPage(whichpageEnterItem);
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.activity_item);

		mBrandTitle = (TextView) findViewById(R.id.title_name);
		mShareBT = (TextView) findViewById(R.id.btn_share);
		mShareBT.setVisibility(View.VISIBLE);
		mBackBT = (ImageView) findViewById(R.id.title_back);
		mInterceptLayout = (InterceptLayout) findViewById(R.id.item_intercept);


		mLoadingBar = (ProgressBar) findViewById(R.id.item_loading_bar);

		mShareBT.setOnClickListener(this);
		mBackBT.setOnClickListener(this);

		mBackBT.setImageResource(R.drawable.btn_back);

		// The fetch runs only when an Item came in the extras. Without one, the loading bar stays
		// and no fragments are added.
		if (mItemInfo != null) {
			new AsyncTask<String, Integer, Item>() {
				@Override
				protected Item doInBackground(String... params) {
					return ServerHelper.getItem(params[0], 0);
				}

				@Override
				protected void onPostExecute(Item result) {
					// The task is not cancelled on destroy, so this flag stops late results from
					// touching the views.
					if (mDestroyed) {
						return;
					}
					mLoadingBar.setVisibility(View.GONE);

					if (result != null) {
						mItemInfo = result;
						Logger.d(getClass(), "取得商品详情："
								+ mItemInfo.toString());
						String brandName = mItemInfo.brand;
						// A brand name longer than 8 characters gets one trailing wide space
						// appended before it is shown.
						if (brandName != null && brandName.length() > 8) {
							brandName += "　";
						}
						mBrandTitle.setText(brandName);
						// canBuy 1 shows the buy pair, whose bottom fragment receives the entry
						// source. canBuy 0 shows the details pair, whose bottom fragment receives
						// mType. Any other value leaves both containers empty.
						if (mItemInfo.canBuy == 1) {
							mItemTopBuyFragment = ItemTopBuyFragment
									.newInstance(mItemInfo,page,param);
							mItemBottomBuyFragment = ItemBottomBuyFragment
									.newInstance(mItemInfo, mWhichEnterItem);
							initItemFragmentsWithTopAndBottom(
									mItemTopBuyFragment, mItemBottomBuyFragment);
						} else if (mItemInfo.canBuy == 0) {
							mItemTopDetailsFragment = ItemTopDetailsFragment
									.newInstance(mItemInfo,page, param);
							mItemBottomDetailsFragment = ItemBottomDetailsFragment
									.newInstance(mItemInfo, mType);
							initItemFragmentsWithTopAndBottom(
									mItemTopDetailsFragment,
									mItemBottomDetailsFragment);
						}
					}
				}
			}.execute(new String[] { mItemInfo._id });
		}
	}

	/**
	 * Unlike the title back button, this returns super's result, so the default back handling
	 * still runs after backToOperation has finished the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			backToOperation();
			TrackHelper
					.track(this, TaurusTrackEvent._51_点击物理返回按钮, page);
		}
		return super.onKeyDown(keyCode, event);
	}

	public InterceptLayout getmInterceptLinearLayout() {
		return mInterceptLayout;
	}
	/**
	 * Both values are stored together. Sharing stays blocked until this is called with non-null
	 * bytes.
	 */
	public void setmShareBytesAndmShareBmp(byte[] shareBytes, Bitmap shareBmp) {
		mShareBytes = shareBytes;
		mShareBmp = shareBmp;
	}

}
