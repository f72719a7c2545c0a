/*
 * Shows the top block of an item page that can be bought in place: title, whole-number price, like
 * and dislike state, a paged gallery with one dot per image, and a buy button. onInitView binds
 * the views, onInitViewAttribute attaches the pager adapter and listeners, and onDo reads the
 * arguments and fills everything in. Each image URL gets an inflated page and an async download
 * whose handler writes into that page. Decoded bitmaps are kept by page index so onDestroyView can
 * recycle them. A one-time hint popup is shown after a short delay and hidden on the next touch
 * anywhere in the host activity.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.SimplePagerAdapter;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ImageDownloader;
import com.peltevel.apps.taurus.http.ImageDownloader.ImageResultHandler;
import com.peltevel.apps.taurus.ui.ConfirmOrderActivity;
import com.peltevel.apps.taurus.ui.ItemActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.view.InterceptLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ItemTopBuyFragment extends BaseItemTopFragment {

	/**
	 * Backing list shared with SimplePagerAdapter. Entry i is the page for image i, and
	 * ImgResultHandler finds its page by that index.
	 */
	private List<View> mPageViewList = new ArrayList<View>();

	/**
	 * Decoded bitmaps keyed by image index. The map exists only so onDestroyView can recycle them.
	 */
	private Map<Integer, Bitmap> mBitmapMap = new HashMap<Integer, Bitmap>();

	private ViewPager mViewPager;
	private LinearLayout mDotsContainer;

	private SimplePagerAdapter mItemPagerAdapter;

	/**
	 * Parallel to the pages, but filled only when the item has more than one image. onPageSelected
	 * walks it to move the highlight.
	 */
	private List<View> mDotViewList = new ArrayList<View>();

	private RelativeLayout mPopUpView;
	private TextView mClothesName;
	private TextView mPriceTV;
	private ImageView mBuyImg;
	private TextView mBuyMsgTV;
	private LinearLayout mBuyBT;

	/**
	 * These argument keys are read back in onDo, so both places must use the same strings.
	 */
	public static ItemTopBuyFragment newInstance(Item item, Pages whichPage,
			String whichParam) {
		ItemTopBuyFragment itemTopBuyFragment = new ItemTopBuyFragment();
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		args.putSerializable("whichpage_enter_item", whichPage);
		args.putString("enter_item_param", whichParam);
		itemTopBuyFragment.setArguments(args);
		return itemTopBuyFragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Page and dot views belong to the destroyed view and are rebuilt in onDo.
		mPageViewList.clear();
		mDotViewList.clear();

		// Recycles bitmaps that the page ImageViews may still reference. Clearing the map
		// afterwards lets a rebuilt view start with no stale entries.
		if (mBitmapMap != null && !mBitmapMap.isEmpty()) {
			for (Map.Entry<Integer, Bitmap> item : mBitmapMap.entrySet()) {
				if (item.getValue() != null && !item.getValue().isRecycled()) {
					item.getValue().recycle();
				}
			}
			mBitmapMap.clear();
		}
	}

	@Override
	protected void onDo(Bundle savedInstanceState) {
		super.onDo(savedInstanceState);

		page = (Pages) getArguments().getSerializable("whichpage_enter_item");
		mItemInfo = (Item) getArguments().getSerializable("item");
		param = getArguments().getString("enter_item_param");

		if (mItemInfo != null) {

			// The hint appears only while the stored flag asks for it and the item is in stock.
			if (DataHelper.getIsNeedItemPop() && mItemInfo.stock > 0) {
				// Posting on the popup view runs the Runnable on the UI thread about 500 ms later,
				// after layout.
				mPopUpView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPopUpView.setVisibility(View.VISIBLE);
						mPopUpView.startAnimation(AnimationUtils.loadAnimation(
								mContext, R.anim.item_buy_pop));

						// The flag is cleared as soon as the hint shows, and only then is the
						// touch hook installed to dismiss it.
						DataHelper.setNotNeedItemPop();
						disappearPopUpView();
					}
				}, 500);
			}

			mClothesName.setText(mItemInfo.title);

			// The price must be numeric once the yuan sign is removed, or parsing throws. Example:
			// "￥129.90" becomes 129.90, is floored to 129, and is shown as "￥129".
			int showPrice = (int) Math.floor(Double.parseDouble(StringUtils
					.replace(mItemInfo.price, "￥", "")));
			mPriceTV.setText("￥" + showPrice);

			// Value 1 lights the like icon, 2 lights the dislike icon, and any other value leaves
			// both plain.
			mMarkLikeOrDislike = mItemInfo.likeDislike;
			mLikeBT.setImageResource(mMarkLikeOrDislike == 1 ? R.drawable.btn_likeh
					: R.drawable.btn_like);
			mDislikeBT
					.setImageResource(mMarkLikeOrDislike == 2 ? R.drawable.btn_dislikeh
							: R.drawable.btn_dislike);

			// With zero stock the button gets only a disabled background and no click listener, so
			// tapping it does nothing.
			if (mItemInfo.stock == 0) {

				mBuyImg.setBackgroundResource(R.drawable.icon_buyd);
				mBuyMsgTV.setText(R.string.shortcut_buy_msg_0_stock);
				mBuyMsgTV.setTextColor(mContext.getResources().getColor(
						R.color.item_buy_color1));
				mBuyBT.setBackgroundResource(R.drawable.btn_buy_disable);
			} else {

				mBuyImg.setBackgroundResource(R.drawable.icon_buyh);

				mBuyMsgTV.setText(R.string.shortcut_buy_msg_buy);
				mBuyMsgTV.setTextColor(mContext.getResources().getColor(
						R.color.item_buy_color2));
				mBuyBT.setOnClickListener(this);
			}

			// imgs must be non-null. loadItemImg also needs mItemPagerAdapter, so
			// onInitViewAttribute must already have run.
			updateItemImgs(mItemInfo.imgs);
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.item_top_buy_content, container,
				false);
		mViewPager = (ViewPager) v
				.findViewById(R.id.item_top_buy_content_viewpager);
		mDotsContainer = (LinearLayout) v.findViewById(R.id.dots_container);
		mPopUpView = (RelativeLayout) v.findViewById(R.id.item_buy_pop);
		mClothesName = (TextView) v.findViewById(R.id.item_top_name);
		mPriceTV = (TextView) v.findViewById(R.id.item_top_price);
		mBuyImg = (ImageView) v.findViewById(R.id.item_top_btimg);
		mBuyMsgTV = (TextView) v.findViewById(R.id.item_top_msg);
		mBuyBT = (LinearLayout) v.findViewById(R.id.item_top_bt);
		mLikeBT = (ImageButton) v.findViewById(R.id.item_top_like);
		mDislikeBT = (ImageButton) v.findViewById(R.id.item_top_dislike);

		return v;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		super.onInitViewAttribute(savedInstanceState);

		// The adapter wraps this same list instance, so pages added later appear after
		// notifyDataSetChanged.
		mItemPagerAdapter = new SimplePagerAdapter(mPageViewList);
		mViewPager.setAdapter(mItemPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// With a single image the dot list is empty, so only the tracking call has
						// any effect.
						int size = mDotViewList.size();
						for (int i = 0; i < size; i++) {
							View v = mDotViewList.get(i);
							if (i == position) {
								v.setBackgroundResource(R.drawable.dot_selector);
							} else {
								v.setBackgroundResource(R.drawable.dot_default);
							}
						}
						TrackHelper.track(mContext,
								TaurusTrackEvent._59_滑动查看商品的其他图片,
								mItemInfo._id);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		mLikeBT.setOnClickListener(this);
		mDislikeBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.item_top_bt:
			if (mItemInfo != null) {
				Intent intent = new Intent();
				intent.setClass(mContext, ConfirmOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", mItemInfo);
				intent.putExtras(bundle);
				// Request code 500 identifies the order screen's result when it returns to this
				// fragment.
				startActivityForResult(intent, 500);
				TrackHelper.track(mContext,
						TaurusTrackEvent._109_商品页面点击一键下单按钮,
						mItemInfo._id, page, param);
			}
			break;
		default:
			break;
		}
	}

	private void updateItemImgs(String[] imgs) {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		// One LayoutParams instance is shared by every dot. Example at density 2.0: each dot is
		// 10×10 px with a 10 px left margin and a 16 px bottom margin.
		LayoutParams lp = new LayoutParams((int) (5 * Configs.sDensity),
				(int) (5 * Configs.sDensity));
		lp.leftMargin = (int) (5 * Configs.sDensity);
		lp.bottomMargin = (int) (8 * Configs.sDensity);

		int len = imgs.length;
		for (int i = 0; i < len; i++) {

			// A single image gets no dot row.
			if (len > 1) {
				loadDotView(i, lp);
			}

			String imgUrl = imgs[i];

			loadItemImg(i, inflater, imgUrl);
		}
	}

	private void loadItemImg(final int location, LayoutInflater inflater,
			String imgUrl) {

		// The page must be in the list before the handler is built, because the handler's
		// constructor looks the page up by index.
		mPageViewList.add(inflater.inflate(R.layout.item_top_content, null));
		mItemPagerAdapter.notifyDataSetChanged();

		ImageDownloader downloader = new ImageDownloader(3, imgUrl);
		ImageResultHandler handler = new ImgResultHandler(location,
				mPageViewList);
		downloader.download(ItemTopBuyFragment.this, handler);
	}

	/**
	 * Holds the ImageView and ProgressBar of one page, captured at construction, and fills them
	 * when that page's download finishes. Null or undecodable data leaves the spinner showing.
	 */
	class ImgResultHandler implements ImageResultHandler {

		private int location;
		private ImageView imageView;
		private ProgressBar loadingBar;

		public ImgResultHandler(int location, List<View> pageViewList) {
			this.location = location;

			View pageView = pageViewList.get(location);

			imageView = (ImageView) pageView.findViewById(R.id.showimg);
			loadingBar = (ProgressBar) pageView
					.findViewById(R.id.item_loading_bar);
		}

		@Override
		public void onResultHandle(byte[] data) {
			if (data != null) {

				Bitmap bmp = BitmapFactory
						.decodeByteArray(data, 0, data.length);
				if (bmp != null) {

					// Only the first image is handed to the host for sharing, which requires the
					// host to be an ItemActivity.
					if (location == 0) {
						((ItemActivity) mContext).setmShareBytesAndmShareBmp(
								data, bmp);
					}

					// Recorded so that onDestroyView can recycle it.
					mBitmapMap.put(location, bmp);

					loadingBar.setVisibility(View.GONE);
					imageView.setImageBitmap(bmp);
				}
			}
		}
	}

	/**
	 * Adds one dot; the first dot starts highlighted. add(location, …) requires calls in index
	 * order starting from the current list size, which updateItemImgs guarantees after
	 * onDestroyView has cleared the list.
	 */
	private void loadDotView(int location, LayoutParams lp) {
		ImageView dotsImg = new ImageView(mContext);
		dotsImg.setLayoutParams(lp);
		if (location == 0) {
			dotsImg.setBackgroundResource(R.drawable.dot_selector);
		} else {
			dotsImg.setBackgroundResource(R.drawable.dot_default);
		}
		mDotsContainer.addView(dotsImg);
		mDotViewList.add(location, dotsImg);
	}

	/**
	 * Installs a touch hook on the host ItemActivity's intercept layout. If the host has no such
	 * layout, the popup stays until the view is destroyed.
	 */
	private void disappearPopUpView() {
		InterceptLayout intercept = ((ItemActivity) mContext)
				.getmInterceptLinearLayout();
		if (intercept != null) {
			intercept
					.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {

						@Override
						public boolean onIntercept(MotionEvent ev) {
							// Any finger-down while the popup is visible hides it and stops its
							// animation. Later touches find it already gone and do nothing.
							switch (ev.getAction()) {
							case MotionEvent.ACTION_DOWN:
								if (mPopUpView != null
										&& mPopUpView.getVisibility() != View.GONE) {
									mPopUpView.setVisibility(View.GONE);
									mPopUpView.clearAnimation();
								}
								break;
							default:
								break;
							}
							// Returns false for every event; the hook only observes touches.
							return false;
						}
					});
		}
	}
}
