/*
 * Shows the items recommended for a keyword in a grid. The keyword id and name arrive as intent
 * extras. A background task fetches the items and appends them to the list the adapter already
 * holds, then refreshes the grid and hides the progress bar. Tapping an item opens the item page
 * for a result, and a purchase result from that page is passed on to this screen's caller. Item
 * taps and the hardware back key are tracked.
 */
package com.peltevel.apps.taurus.ui;

import android.content.Intent;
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
import com.peltevel.apps.taurus.adapter.CollectionsOrSimilarAdapter;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Items;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐类似的商品搜索结果界面
 * 
 */
public class KeywordSimilarItemsActivity extends BaseActivity implements
		View.OnClickListener, BitmapBaseAdapter.OnConvertViewItemClickListener {

	/**
	 * Built over mKeywordsItemsList, so items added to that list appear once notifyDataSetChanged
	 * is called.
	 */
	private CollectionsOrSimilarAdapter keywordsItemAdapter;

	private TextView mTitle;
	private ImageView mBackBT;
	private MyGridView mGridView;
	/**
	 * Shared by the adapter and the background task, which appends to it in onPostExecute on the
	 * UI thread.
	 */
	private List<Item> mKeywordsItemsList;
	private String keywordId;
	private String keywordName;
	private ProgressBar mBar;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		// The extras are read without a null check, so the starting intent is expected to carry
		// both keys.
		Bundle bundle = getIntent().getExtras();
		keywordId = bundle.getString("keywords_id");
		keywordName = bundle.getString("keywords_name");

	}
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.activity_keyword_similar_items);
		mTitle = (TextView) findViewById(R.id.title_name);
		mTitle.setText(getString(R.string.keyword_recommed_items));
		mBackBT = (ImageView) findViewById(R.id.title_back);
		mBackBT.setOnClickListener(this);
		mBackBT.setImageResource(R.drawable.btn_back);

		mGridView = (MyGridView) findViewById(R.id.keywords_item_grid);
		mBar = (ProgressBar) findViewById(R.id.keywords_item_bar);
		mKeywordsItemsList = new ArrayList<Item>();
		keywordsItemAdapter = new CollectionsOrSimilarAdapter(this, null,
				mGridView, mKeywordsItemsList);
		keywordsItemAdapter.setOnConvertViewItemClickListener(this);
		mGridView.setAdapter(keywordsItemAdapter);
		// Started only after the adapter is wired, because the result is pushed into the adapter's
		// own list.
		new GetKeywordItemsTask().execute(keywordId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass the purchase result from the item page back to the caller
		if (requestCode == 900 && resultCode == 1000) {
			// Request code 900 matches the startActivityForResult call in onConvertViewItemClick,
			// so result 1000 and its data are forwarded unchanged before this screen closes.
			setResult(1000, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	class GetKeywordItemsTask extends AsyncTask<String, Void, Items> {
		@Override
		protected Items doInBackground(String... keywordIds) {
			// Runs off the UI thread, and only the first id passed to execute is used.
			return ServerHelper.getKwdItems(keywordIds[0]);
		}

		@Override
		protected void onPostExecute(Items result) {
			// With a null result nothing is added and the progress bar stays visible.
			if (result != null) {
				for (Item item : result.expanded_items) {

					KeywordSimilarItemsActivity.this.mKeywordsItemsList.add(item);
				}
				Logger.d("Taurus",
						"关键字推荐相关商品的个数== "
								+ KeywordSimilarItemsActivity.this.mKeywordsItemsList
										.size());
				keywordsItemAdapter.notifyDataSetChanged();
				mBar.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onConvertViewItemClick(AdapterView<?> parent, View view,
			int position) {
		// The item is taken from the grid's adapter at the tapped position.
		Item item = (Item) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(this, ItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		bundle.putInt("type", 0);
		intent.putExtras(bundle);
		// Request code 900 lets onActivityResult recognise the return from this item page.
		startActivityForResult(intent, 900);
		TrackHelper.track(this,
				TaurusTrackEvent._83_关键字商品列表点击商品, keywordName, item._id);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the key-down action is handled, and returning true skips the default back handling,
		// so finish and tracking happen here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();

			TrackHelper.track(KeywordSimilarItemsActivity
					.this,TaurusTrackEvent._90_关键字商品列表点击物理返回键);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
