/*
 * Shows the things tied to one keyword in a grid. onInit reads the keyword id and name from the
 * launching intent's extras. onInitView builds the views around an empty list and starts a task
 * that fetches the things by that id. When the result arrives, the task sets the title, appends
 * the things to the list the adapter was built with, and hides the progress bar. A tap on a cell
 * branches on the thing's type: type 0 opens an item page for a result, and type 1 opens the url
 * externally or in the in-app web view.
 */
package com.peltevel.apps.taurus.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.BaseActivity;
import com.peltevel.apps.adapter.BitmapBaseAdapter;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.KeywordThingsAdapter;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.Thing;
import com.peltevel.apps.taurus.entity.Things;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 关键字相关商品列表页面
 * 
 */
public class KeywordThingsActivity extends BaseActivity implements
		View.OnClickListener, BitmapBaseAdapter.OnConvertViewItemClickListener {

	private TextView mTitle;
	private ImageView mBackBT;

	private MyGridView mGridView;
	private List<Thing> mKeywordThingsList;
	private KeywordThingsAdapter keywordThingsAdapter;

	private ProgressBar mBar;

	private String keywordId;
	private String keywordName;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.peltevel.apps.BaseActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent requestData) {
		super.onActivityResult(requestCode, resultCode, requestData);
		// Only when the item page, started with request code 900, answers 1000 are that code and
		// data handed back to this page's own caller, and then this page closes too; any other
		// result leaves it open.
		if (requestCode == 900 && resultCode == 1000) {
			setResult(1000, requestData);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// finish() only marks the activity to close, so the tracking call after it still runs
			// with this activity as context.
			finish();
			// 日志追踪
			TrackHelper.track(this, TaurusTrackEvent._05_点击返回,
					Pages.关键字查看相关商品页);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.peltevel.apps.adapter.BitmapBaseAdapter.OnConvertViewItemClickListener
	 * #onConvertViewItemClick(android.widget.AdapterView, android.view.View,
	 * int)
	 */
	@Override
	public void onConvertViewItemClick(AdapterView<?> parent, View view,
			int position) {
		Thing thing = (Thing) parent.getItemAtPosition(position);
		// The type field picks the action; any type other than 0 or 1 matches no case, so the tap
		// neither navigates nor is tracked.
		switch (thing.type) {
		case 0:
			// The item page takes an Item, so the thing's fields are copied over; the values 0 and
			// 3 are passed as they are, and the keyword name travels along as enter_item_param.
			Item item = copyThingToItem(thing);
			Intent intent = new Intent();
			intent.setClass(this, ItemActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("item", item);
			data.putInt("type", 0);
			data.putInt("whichpage_enter_item", 3);
			data.putString("enter_item_param", keywordName);

			// Request code 900 is the one onActivityResult matches to pass a 1000 result upward.
			intent.putExtras(data);
			// 跳转到item页
			startActivityForResult(intent, 900);

			// 日志追踪
			TrackHelper.track(this, TaurusTrackEvent._83_关键字相关商品列表点击商品,
					keywordName, item._id);
			break;

		case 1:
			// A download thing is handed with ACTION_VIEW to whatever app handles its url; if none
			// can, ActivityNotFoundException is only logged, though the tap is still tracked
			// below.
			if (thing.download) {
				Uri uri = Uri.parse(thing.url);
				Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent2);
				} catch (ActivityNotFoundException e) {
					Logger.d("Taurus", "no app to open " + thing.url);
				}
			} else {
				// Otherwise the url opens in ShowWebViewActivity with sharing on and
				// look_to_webview false, which there selects the related-things share texts and
				// tracking page; the image url and keyword name feed that share.
				Intent webIntent = new Intent();
				webIntent.setClass(mContext, ShowWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("webview_share", true);
				bundle.putString("webview_url", thing.url);
				bundle.putString("webview_title", thing.title);
				bundle.putBoolean("look_to_webview", false);
				bundle.putString("webview_share_image_url", thing.img);
				bundle.putString("enter_item_param", keywordName);

				webIntent.putExtras(bundle);
				startActivity(webIntent);
			}

			// 日志追踪
			TrackHelper.track(this, TaurusTrackEvent._83_关键字相关商品列表点击商品,
					keywordName, thing.url);
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltevel.apps.BaseActivity#onInit(android.os.Bundle)
	 */
	@Override
	protected void onInit(Bundle savedInstanceState) {
		// getExtras() is used without a null check, so this page must be started with extras,
		// normally keywords_id and keywords_name; a missing key leaves its field null.
		Bundle bundle = getIntent().getExtras();
		keywordId = bundle.getString("keywords_id");
		keywordName = bundle.getString("keywords_name");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltevel.apps.BaseActivity#onInitView(android.os.Bundle)
	 */
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.activity_keyword_similar_items);
		mTitle = (TextView) this.findViewById(R.id.title_name);
		mBackBT = (ImageView) this.findViewById(R.id.title_back);
		mBackBT.setOnClickListener(this);
		mBackBT.setImageResource(R.drawable.btn_back);
		mGridView = (MyGridView) this.findViewById(R.id.keywords_item_grid);
		mBar = (ProgressBar) this.findViewById(R.id.keywords_item_bar);
		// The task later appends to this same list object and then calls notifyDataSetChanged on
		// the adapter built with it.
		mKeywordThingsList = new ArrayList<>();
		keywordThingsAdapter = new KeywordThingsAdapter(this, null, mGridView,
				mKeywordThingsList);
		keywordThingsAdapter.setOnConvertViewItemClickListener(this);
		mGridView.setAdapter(keywordThingsAdapter);

		// The fetch runs off the main thread with the id read in onInit; until it returns, the
		// grid stays empty and the progress bar stays shown.
		new GetKeywordThingsTask().execute(keywordId);

	}

	/**
	 * doInBackground does the server call on a worker thread, while onPostExecute runs on the main
	 * thread, which is why views and the shared list are changed only there.
	 */
	class GetKeywordThingsTask extends AsyncTask<String, Void, Things> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Things doInBackground(String... params) {
			Things things = ServerHelper.getKwdThings(params[0]);
			return things;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Things things) {
			if (things != null) {
				// A blank server title falls back to the keyword_things_title format string with
				// the keyword name filled in; a non-blank one is shown as is.
				if (StringUtils.isBlank(things.title)) {
					String title = String.format(
							getString(R.string.keyword_things_title),
							keywordName);
					mTitle.setText(title);
				} else {
					mTitle.setText(things.title);
				}
				// Things are appended, never cleared first, so the list only grows.
				for (Thing t : things.l) {
					mKeywordThingsList.add(t);
				}
				Logger.d("Taurus", "关键字推荐相关商品的个数== " + mKeywordThingsList.size());
				keywordThingsAdapter.notifyDataSetChanged();
				mBar.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 捕获返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A back key-down closes the page, logs the hardware-back event and consumes the key by
		// returning true; every other key or action goes to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// 日志追踪
			finish();
			TrackHelper.track(this, TaurusTrackEvent._51_点击物理返回按钮,
					Pages.关键字查看相关商品页);

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Only these eight fields carry over, and the item's url comes from url_mobile, not from the
	 * url that type 1 taps use.
	 */
	private Item copyThingToItem(Thing t) {
		Item item = new Item();
		item._id = t._id;
		item.brand = t.brand;
		item.canBuy = t.canBuy;
		item.likeDislike = t.likeDislike;
		item.price = t.price;
		item.img = t.img;
		item.title = t.title;
		item.url = t.url_mobile;
		return item;
	}

}
