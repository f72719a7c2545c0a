/*
 * Shows the top block of an item that is bought elsewhere: title, whole-number price, like and
 * dislike state, and one image. The buy button opens the item's URL in an in-app web page.
 * onInitView binds views and registers click listeners, and onDo reads the fragment arguments and
 * fills in the text. It then starts the image download, decodes the bytes on a background thread,
 * and shows the result on the UI thread. The single decoded bitmap is kept so onDestroyView can
 * recycle it.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ImageDownloader;
import com.peltevel.apps.taurus.http.ImageDownloader.ImageResultHandler;
import com.peltevel.apps.taurus.ui.ItemActivity;
import com.peltevel.apps.taurus.ui.ShowWebViewActivity;

import org.apache.commons.lang3.StringUtils;

public class ItemTopDetailsFragment extends BaseItemTopFragment {

	private TextView mClothesName;
	private TextView mPriceTV;
	private LinearLayout mBuyBT;
	private TextView mBuyMsgTV;
	private ImageView mItemImg;
	private ProgressBar mLoadingBar;

	/**
	 * Written by the background decode and recycled in onDestroyView.
	 */
	private Bitmap mItemBmp;

	public static ItemTopDetailsFragment newInstance(Item item,
			Pages whichPage, String whichParam) {
		ItemTopDetailsFragment itemTopDetailsFragment = new ItemTopDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		args.putSerializable("whichpage_enter_item", whichPage);
		args.putString("enter_item_param", whichParam);
		itemTopDetailsFragment.setArguments(args);
		return itemTopDetailsFragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Recycling frees pixel memory while the ImageView may still reference the bitmap. Nulling
		// the field stops a later view from reusing it.
		if (mItemBmp != null && !mItemBmp.isRecycled()) {
			mItemBmp.recycle();
		}
		mItemBmp = null;
	}

	@Override
	protected void onDo(Bundle savedInstanceState) {
		super.onDo(savedInstanceState);

		page = (Pages) getArguments().getSerializable("whichpage_enter_item");
		mItemInfo = (Item) getArguments().getSerializable("item");
		param = getArguments().getString("enter_item_param");

		// Set before the null check, so the button label appears even without item data.
		mBuyMsgTV.setText(R.string.buy_msg);

		if (mItemInfo != null) {

			mClothesName.setText(mItemInfo.title);
			// Same rule as the buy variant: "￥59.99" is shown as "￥59", and a non-numeric price
			// throws.
			int showPrice = (int) Math.floor(Double.parseDouble(StringUtils
					.replace(mItemInfo.price, "￥", "")));
			mPriceTV.setText("￥" + showPrice);

			mMarkLikeOrDislike = mItemInfo.likeDislike;
			mLikeBT.setImageResource(mMarkLikeOrDislike == 1 ? R.drawable.btn_likeh
					: R.drawable.btn_like);
			mDislikeBT
					.setImageResource(mMarkLikeOrDislike == 2 ? R.drawable.btn_dislikeh
							: R.drawable.btn_dislike);

			updateImg(mItemInfo.img);
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.item_top_details_content, container,
				false);
		mItemImg = (ImageView) v.findViewById(R.id.showimg);
		mLoadingBar = (ProgressBar) v.findViewById(R.id.item_loading_bar);
		mClothesName = (TextView) v.findViewById(R.id.item_top_name);
		mPriceTV = (TextView) v.findViewById(R.id.item_top_price);
		mBuyMsgTV = (TextView) v.findViewById(R.id.item_top_msg);
		mBuyBT = (LinearLayout) v.findViewById(R.id.item_top_bt);
		mLikeBT = (ImageButton) v.findViewById(R.id.item_top_like);
		mDislikeBT = (ImageButton) v.findViewById(R.id.item_top_dislike);

		mBuyBT.setOnClickListener(this);
		mLikeBT.setOnClickListener(this);
		mDislikeBT.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the item URL with sharing and the look flag both off. No result is awaited.
		case R.id.item_top_bt:
			if (mItemInfo != null) {
				Intent intent = new Intent();
				intent.setClass(mContext, ShowWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("webview_url", mItemInfo.url);
				bundle.putString("webview_title", mItemInfo.title);
				bundle.putBoolean("webview_share", false);
				bundle.putBoolean("look_to_webview", false);
				intent.putExtras(bundle);
				startActivity(intent);
				TrackHelper.track(mContext,
						TaurusTrackEvent._108_商品页面点击购买信息按钮,
						mItemInfo._id, page, param);
			}
			break;
		default:
			break;
		}
	}

	private void updateImg(final String imgUrl) {

		ImageDownloader downloader = new ImageDownloader(3, imgUrl);
		ImageResultHandler handler = new ImageResultHandler() {

			@Override
			public void onResultHandle(final byte[] data) {

				// Decoding large images off the UI thread keeps scrolling smooth. onPostExecute
				// then runs back on the UI thread to touch views.
				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						if (data != null) {
							mItemBmp = BitmapFactory.decodeByteArray(data, 0,
									data.length);
						}
						// When data is null this returns whatever mItemBmp already holds, which is
						// null on a first load.
						return mItemBmp;
					}

					@Override
					protected void onPostExecute(Bitmap bitmap) {
						((ItemActivity) mContext).setmShareBytesAndmShareBmp(
								data, bitmap);
						mLoadingBar.setVisibility(View.GONE);
						mItemImg.setImageBitmap(bitmap);
					};
				}.execute();
			}
		};

		downloader.download(ItemTopDetailsFragment.this, handler);
	}
}
