/*
 * Shows the user's favorited keywords in a list that loads more pages when pulled up. onInitView
 * builds the views. onInitViewAttribute creates the shared mKeywordList and its adapter and wires
 * the pull-up load. onDo starts the first fetch and registers a receiver for "keywords.action"; it
 * needs both earlier steps, because GetKwdFavListTask touches mPullUpLoadListView, mFootLayout and
 * mKeywordList. Every page is merged into mKeywordList and re-sorted. Deleting after a long press,
 * or a removal broadcast from elsewhere, drops a row and may silently fetch more.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.BmpBaseAdapter;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.CollectionsKeywordsAdapter;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.PullUpLoadListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 
 * 我的关键词收藏页面
 * 
 */
public class CollectionsKeywordsFragment extends BaseFragment implements
		BmpBaseAdapter.OnConvertViewItemClickListener, BmpBaseAdapter.OnConvertViewItemLongClickListener {

	private RelativeLayout mCollectionsKeywordsContainer;
	private LinearLayout mCollectionsKeywordsBgContainer;
	private PullUpLoadListView mPullUpLoadListView;
	private LinearLayout mFootLayout;
	private List<Keyword> mKeywordList;
	private Keywords mKeywords;
	private CollectionsKeywordsAdapter mCollectionsKeywordsAdapter;
	/**
	 * Reassigned on every long click; the dialog's two button listeners dismiss whichever dialog
	 * was built most recently.
	 */
	private Dialog mDeleteDialog = null ;
	private KeywordsReceiver mkeyKeywordsReceiver;

	public static CollectionsKeywordsFragment newInstance() {
		return new CollectionsKeywordsFragment();
	}
	
	/**
	 * Orders newer favDate first, but returns 0 for any two dates on the same calendar day. For
	 * example, favorites at 09:00 and 18:00 on one day compare equal, and Collections.sort, being
	 * stable, keeps them in their existing list order.
	 */
	class KeywordComparator implements Comparator<Keyword> {

		@Override
		public int compare(Keyword lhs, Keyword rhs) {
			if (DateUtils.isSameDay(lhs.favDate, rhs.favDate)) {
				return 0;
			} else {
				return lhs.favDate.after(rhs.favDate) ? -1 : 1;
			}
		}
	}
	
	
	/**
	 * Empty state: hides the background container and the list, then inflates the "none" layout
	 * directly into the root container.
	 */
	private void setVisibilityWithNoneKeywords() {
		ViewUtil.setViewVisibility(mCollectionsKeywordsBgContainer, View.GONE);
		ViewUtil.setViewVisibility(mPullUpLoadListView, View.GONE);
		LayoutInflater.from(mContext).inflate(R.layout.collections_keywords_none, mCollectionsKeywordsContainer);
	}

	@Override
	public void onConvertViewItemClick(AdapterView<?> parent,View view, int position) {
		Keyword keyword = (Keyword) parent.getItemAtPosition(position);
		// Casting mContext means the host must be a HomePageActivity; request code 1000 identifies
		// this launch when a result comes back.
		Intent intent = new Intent( (HomePageActivity) mContext, KeywordDetailsActivity.class);
		intent.putExtra("keywords_id", keyword._id);
		intent.putExtra("keywords_modified", keyword.modifiedString);
		intent.putExtra("keywords_title", keyword.word);
		this.startActivityForResult(intent, 1000);
		
		TrackHelper.track(mContext, TaurusTrackEvent._77_点击关键字, keyword.word);
	}

	
	/**
	 * Returning true consumes the long press so no ordinary click follows. The positive button
	 * passes the row position and keyword id captured here to DelKwdFavTask.
	 */
	@Override
	public boolean onConvertViewItemLongClick(AdapterView<?> parent,View view, final int position) {
		final Keyword keyword = (Keyword) parent.getItemAtPosition(position);
		View deleteView = LayoutInflater.from(mContext).inflate(R.layout.collection_delete_dialog, null);
		Button btnPositive = (Button) deleteView.findViewById(R.id.btn_positive);
		Button btnNegative = (Button) deleteView.findViewById(R.id.btn_negative);
		
		btnPositive.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				mDeleteDialog.dismiss();
				new DelKwdFavTask(position).execute(keyword._id);
			}
		});
		
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteDialog.dismiss();
			}
		});
		mDeleteDialog = DialogUtil.buildCustomViewDialog(mContext, deleteView);
		mDeleteDialog.show();
		return true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mCollectionsKeywordsAdapter != null) {
			mCollectionsKeywordsAdapter.recycleBitmaps() ;
		}
		// Pairs with registerReceiver in onDo; Android throws IllegalArgumentException if the
		// receiver was never registered.
		mContext.unregisterReceiver(mkeyKeywordsReceiver);
	}
	
	@Override
	protected void onDo(Bundle savedInstanceState) {
		super.onDo(savedInstanceState);
		// First page: a null start means no offset, and the footer spinner stays hidden.
		new GetKwdFavListTask(false, null).execute();
		IntentFilter kifilter = new IntentFilter (); 
		//添加接收广播的类型，即发送广播时指定的action  
		kifilter.addAction( "keywords.action" ); 
		mkeyKeywordsReceiver = new KeywordsReceiver() ;
		mContext.registerReceiver(mkeyKeywordsReceiver, kifilter) ;
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCollectionsKeywordsContainer = (RelativeLayout) inflater.inflate(R.layout.collections_keywords, container,	false);
		mCollectionsKeywordsBgContainer = (LinearLayout) mCollectionsKeywordsContainer.findViewById(R.id.collections_keywords_bg) ;
		mPullUpLoadListView = (PullUpLoadListView) mCollectionsKeywordsContainer.findViewById(R.id.collections_keywords_list);
		// The footer is added before setAdapter, which older ListView versions require.
		mFootLayout = (LinearLayout) inflater.inflate(R.layout.pull_up_load_foot, null);
		mPullUpLoadListView.addFooterView(mFootLayout);
		return mCollectionsKeywordsContainer;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		super.onInitViewAttribute(savedInstanceState);
		mKeywordList = new ArrayList<Keyword>();
		mCollectionsKeywordsAdapter = new CollectionsKeywordsAdapter(mContext,new LoadOwnerBF(this), mKeywordList,mPullUpLoadListView);
		mCollectionsKeywordsAdapter.setOnConvertViewItemClickListener(this);
		mCollectionsKeywordsAdapter.setOnConvertViewItemLongClickListener(this);
		mPullUpLoadListView.setAdapter(mCollectionsKeywordsAdapter);
		mPullUpLoadListView.setOnPullUpLoadListener(new PullUpLoadListView.OnPullUpLoadListener() {
			@Override
			public void onPullUpLoad() {
				// The offset is the number of rows already held, so with 20 loaded the request
				// asks from "20".
				new GetKwdFavListTask(false, String.valueOf(mKeywordList.size())).execute();
			}
		});
	}
	
	
	// 定义获取关键词列表的异步任务类
	class GetKwdFavListTask extends AsyncTask<Void, Integer, Keywords> {

		private String start;

		GetKwdFavListTask(boolean isSilentLoad, String start) {
			this.start = start;
			// Shows the loading footer only for user-triggered loads past the first page. Start
			// "20", not silent, shows it; a null or "0" start, or a silent load, leaves it hidden.
			if (!isSilentLoad && mPullUpLoadListView.getFooterViewsCount() > 0 && StringUtils.isNotEmpty(start) && Integer.valueOf(start) > 0) {
				mFootLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Keywords doInBackground(Void... params) {
			return ServerHelper.getKwdFavList(start);
		}

		@Override
		protected void onPostExecute(Keywords result) {
			super.onPostExecute(result);
			// Keeps the latest response so that the deletion paths can compare the list size with
			// its total.
			mKeywords = result;
			// A null result hides the footer and leaves the list and empty state untouched.
			mFootLayout.setVisibility(View.GONE);
			if (result != null) {
				mKeywordList.addAll(Arrays.asList(result.keywords));
				// The whole list is re-sorted after each page, so merged pages stay in
				// newest-day-first order.
				Collections.sort(mKeywordList, new KeywordComparator());
				mCollectionsKeywordsAdapter.notifyDataSetChanged();
				Logger.i(CollectionsKeywordsFragment.class, "关键字收藏页中mKeywordList.size():"+mKeywordList.size()+"result.keywords:"+(result.keywords != null ? result.keywords.length : 0));
				// Passes true once the local count reaches the server total, for example 20 rows
				// against a total of 20.
				mPullUpLoadListView.setCanLoadFlag(mKeywordList.size() >= result.total);
				// The empty layout is used only when the server reports no favorites and nothing
				// is held locally.
				if ( (result.total <= 0 && mKeywordList.size() <= 0) ) {
					setVisibilityWithNoneKeywords();
				}
				else {
					ViewUtil.setViewVisibility(mCollectionsKeywordsBgContainer, View.VISIBLE);
				}
			}

		}
	}

	
	// 删除关键字收藏记录
	class DelKwdFavTask extends AsyncTask<String, Integer, Void> {

		int position ;
		
		DelKwdFavTask(int position) {
			this.position = position ;
		}

		@Override
		protected Void doInBackground(String... keywordIds) {
			// The unfavorite call and the tracking event both run off the main thread; the
			// response is ignored.
			ServerHelper.requestKwdUnfav(keywordIds[0]);
			TrackHelper.track(mContext,TaurusTrackEvent._201_在我的收藏删除关键字, keywordIds[0],DateUtil.FORMATTER1.format(new Date(System.currentTimeMillis())));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The row was already removed in onPreExecute. The +1 makes up for that removal,
			// because mKeywords.total predates it. For example, with a total of 25 and 19 rows
			// left, 20 < 25; if the last visible index is 19 or more (the footer area), a silent
			// fetch starts at "19".
			if (mKeywordList.size() == 0) {
				setVisibilityWithNoneKeywords();
			} else {
				if (mKeywords != null) {
					if (mKeywordList.size() + 1 < mKeywords.total
							&& mPullUpLoadListView.getLastVisiblePosition() >= mKeywordList
									.size()) {
						new GetKwdFavListTask(true,String.valueOf(mKeywordList.size()))
								.execute();
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request, so the row disappears at once even if
			// the server call later fails.
			mCollectionsKeywordsAdapter.recycleItem(mKeywordList, position);
		}

	}

	
	/**
	 * Removes a keyword that was unfavorited elsewhere, identified by the "keyword_id_unfav"
	 * extra, then applies the same empty-state and top-up rules as DelKwdFavTask.
	 */
	private class KeywordsReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent != null) {
				String keyIdUnfav = intent.getStringExtra("keyword_id_unfav") ;
				if( mKeywordList!=null ) {
					for(int i=0,len=mKeywordList.size(); i<len; i++){
						Keyword kw = mKeywordList.get(i) ;
						// The comparison is null-safe; a missing extra matches only a keyword
						// whose _id is null.
						if( StringUtils.equals(keyIdUnfav, kw._id) ) {
							mCollectionsKeywordsAdapter.recycleItem(mKeywordList, i);
							if (mKeywordList.size() == 0) {
								setVisibilityWithNoneKeywords();
							} else {
								if (mKeywords != null) {
									if (mKeywordList.size() + 1 < mKeywords.total
											&& mPullUpLoadListView.getLastVisiblePosition() >= mKeywordList
													.size()) {
										new GetKwdFavListTask(true,String.valueOf(mKeywordList.size()))
												.execute();
									}
								}
							}
							// Stops right after the removal, since len was captured before the
							// list shrank.
							break;
						}
					}
				}
			}
		}
		
	}
	
}
