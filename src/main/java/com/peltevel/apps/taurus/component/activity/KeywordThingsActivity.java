/*
 * Shows a grid of things linked to one keyword from the launching intent, loads them off the main
 * thread and sends each tap to a detail page, an in-app web page or an outside viewer. onInit
 * stores the keyword id and name. onInitView builds the views, binds an adapter to mKwdThings and
 * starts GetKeywordThingsTask with the id. The task appends to that same list and tells the
 * adapter to redraw, so both must keep sharing one list object. Back presses, taps and each resume
 * send tracking events.
 */
package com.peltevel.apps.taurus.component.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.adapter.BmpBaseAdapter;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.KeywordThingsAdapter;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.Thing;
import com.peltevel.apps.taurus.entity.Things;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.load.LoadOwnerAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Taurus App 关键字相关商品页面
 */
public class KeywordThingsActivity extends BaseBindActivity implements View.OnClickListener,BmpBaseAdapter.OnConvertViewItemClickListener {

	// 上个页面传递过来的关键字
	private String kwdId;
	private String kwdName;
	// Layout
	private TextView mTitle;
	private ImageView mBackBT;
	private GridView mGridView;
	private ProgressBar mBar;
	// Data
	private List<Thing> mKwdThings;
	private KeywordThingsAdapter kwdThingsAdapter;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// kwdId feeds the fetch started at the end of onInitView, and kwdName is passed on to
		// later pages and to tracking; a missing key leaves the field null.
		kwdId = bundle.getString("keywords_id");
		kwdName = bundle.getString("keywords_name");
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.activity_keyword_similar_items);
		mTitle = (TextView) findViewById(R.id.title_name);
		mBackBT = (ImageView) findViewById(R.id.title_back);
		mBackBT.setOnClickListener(this);
		mBackBT.setImageResource(R.drawable.btn_back);
		mGridView = (GridView) findViewById(R.id.keywords_item_grid);
		mBar = (ProgressBar) findViewById(R.id.keywords_item_bar);
		// The task appends to this list object, the same one handed to the adapter below.
		mKwdThings = new ArrayList<Thing>();
		kwdThingsAdapter = new KeywordThingsAdapter(this, new LoadOwnerAct(this), mGridView, mKwdThings);
		kwdThingsAdapter.setOnConvertViewItemClickListener(this);
		mGridView.setAdapter(kwdThingsAdapter);
		// Started last, after the adapter is attached, so the result has a list and adapter to
		// write into; it needs kwdId already set by onInit.
		new GetKeywordThingsTask().execute(kwdId);
	}

	/**
	 * 异步获取关键字相关商品
	 */
	class GetKeywordThingsTask extends AsyncTask<String, Void, Things> {

		@Override
		protected Things doInBackground(String... params) {
			return ServerHelper.getKwdThings(params[0]);
		}

		@Override
		protected void onPostExecute(Things result) {
			// A null result changes nothing, so the title stays unset and the progress bar keeps
			// showing over an empty grid.
			if (result != null) {
				mTitle.setText(getString(R.string.keyword_things_title));
				// onPostExecute runs on the main thread, so adding here stays in step with the
				// redraw requested just after.
				for (Thing thing : result.l) {
					mKwdThings.add(thing);
				}
				kwdThingsAdapter.notifyDataSetChanged();
				mBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back: {
			finish();
			TrackHelper.track(KeywordThingsActivity.this, TaurusTrackEvent._05_点击返回, Pages.关键字查看相关商品页);
			break;
		}
		}
	}

	@Override
	public void onConvertViewItemClick(AdapterView<?> parent, View view, int position) {

		// The type chooses the target: 0 opens the item detail page, 1 opens a URL, and any other
		// value does nothing and tracks nothing.
		Thing thing = (Thing) parent.getItemAtPosition(position);
		switch (thing.type) {
		case 0: // Item
			Item item = copyThingToItem(thing);
			// 跳单品详情页
			Intent intent = new Intent();
			intent.setClass(KeywordThingsActivity.this, ItemWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("\u53c2\u6570\u540d_\u5546\u54c1id", item._id);
			bundle.putInt("\u53c2\u6570\u540d_\u5546\u54c1\u9875\u9762\u5c55\u73b0\u6a21\u5f0f", 0);
			bundle.putInt("\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801", 3);
			
			bundle.putString("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570", kwdName);// 关键字查看相关商品页 关键字名称
			intent.putExtras(bundle);
			startActivityForResult(intent, 900);
			// Tracks the keyword name with the item id, while the URL branch tracks the URL
			// instead.
			TrackHelper.track(KeywordThingsActivity.this, TaurusTrackEvent._83_关键字相关商品列表点击商品, kwdName , item._id);
			break;
		case 1: // Url
			// With download true the URL goes to any app that handles ACTION_VIEW; if none exists
			// the exception is only logged and the tap shows nothing.
			if(thing.download){
				Uri uri = Uri.parse(thing.url);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				Intent intent2 = new Intent();
				intent2.setClass(mContext, ShowWebViewActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("\u663e\u793aWebview\u9875\u9762\u7684url", thing.url);
				bundle2.putString("\u663e\u793aWebview\u9875\u9762\u7684title", thing.title);
				bundle2.putInt("\u53c2\u6570\u540d_\u67e5\u770b\u7f51\u9875\u5165\u53e3\u4ee3\u7801", 10);
				bundle2.putString("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570", kwdName);// 关键字查看相关商品页 关键字名称
				intent2.putExtras(bundle2);
				startActivity(intent2);
			}
			// Sent for both URL branches, even when no app could open the link.
			TrackHelper.track(KeywordThingsActivity.this, TaurusTrackEvent._83_关键字相关商品列表点击商品, kwdName , thing.url);
			break;
		}
	}

	/**
	 * Copies the fields a Thing shares with an Item; the Item's url comes from url_mobile, not
	 * url.
	 */
	private Item copyThingToItem(Thing thing) {
		Item item = new Item();
		item._id = thing._id;
		item.brand = thing.brand;
		item.canBuy = thing.canBuy;
		item.likeDislike = thing.likeDislike;
		item.price = thing.price;
		item.img = thing.img;
		item.title = thing.title;
		item.url = thing.url_mobile;
		return item;
	}

	/**
	 * 监听返回按键，返回上个页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key on press-down so default handling does not also run, and tracks a
		// different event from the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			TrackHelper.track(KeywordThingsActivity.this, TaurusTrackEvent._51_点击物理返回按钮, Pages.关键字查看相关商品页);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages._22601_关键字查看相关商品页);
	}
	
}
