/*
 * Runs the home page's side menu: onInitView inflates the menu and registers this fragment as the
 * click listener for all eleven items, and onClick either hands a new content page to the
 * OnReplaceFragmentListener and toggles the side view through HomePageActivity, opens the city
 * picker, or deletes cached pictures in a ShowProgressDialogTask. onDo fetches the latest event,
 * shop and topic identifiers once and hides each badge image whose identifier the user has already
 * seen. resetLeftMenuItem records which non-home page is shown in mTempOtherFragment, which
 * onClick reads to avoid re-creating the current page, and then highlights the matching menu text.
 * The listener must be set before any click, and the host context must be a HomePageActivity,
 * because onDo casts it.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.Dialog.ShowProgressDialogTask;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.LastPages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.ChangeCityActivity;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Description: 应用首页左侧的侧滑菜单
 *
 */
public class HomepageLeftMenuFragment extends BaseFragment implements View.OnClickListener {
	
	 private RelativeLayout mHomePage;
	 private TextView mHomeText;
	 private ImageView mHomeImage;
	 private View mViewContainer;
	 private OnReplaceFragmentListener mOnReplaceFragmentListener;
	 private RelativeLayout mEvents;
	 private ImageView mEventsImage;
	 private TextView mEventsText;
	 /**
	  * Menu text currently painted in the selected color; null when the home item is highlighted
	  * or nothing has been highlighted yet.
	  */
	 private TextView mTemporaryView;
	 /**
	  * Non-home page currently shown, or null while the home center page is shown; it is written
	  * only by resetLeftMenuItem.
	  */
	 private BaseFragment mTempOtherFragment;
	 private TextView mAppRecommend;
	 private TextView mAboutUs;
	 private TextView mSettingStyle;
	 private TextView mMyCollections;
	 private TextView mCleanCach;
	 private RelativeLayout mSelectedBrands;
	 private ImageView mSelectedBrandImage;
	 private TextView mSelectedBrandsText;
	 private TextView mOrdersQuery;
	 private RelativeLayout mTopic;
	private TextView mTopicText;
	private ImageView mTopicImage;
	private ImageView mChangeCity;
	private HomePageActivity mActivityContext;
	
	/**
	 * Latest event, shop and topic identifiers from the server; it stays null until the fetch in
	 * onDo completes, and clicks record a last-seen value only once it is set.
	 */
	private LastPages lastPages;
	
	 /**
		 * 创建类的新实例
		 *
		 * @return 首页左侧菜单的实例
		 */
	 public static HomepageLeftMenuFragment newInstance() {
			return new HomepageLeftMenuFragment();
		}
	 
	 /**
	 * @Description: 按下按钮打开webview显示相应的内容
	 *
	 * @param fragment 
	 * 			要显示的网页界面
	 */
	private void openWebView(JumpWebFragment fragment){
		 // The current page is kept only when it is of the same class as the new instance. After
		 // the choice the side menu is always toggled.
		 if (mTempOtherFragment == null || mTempOtherFragment.getClass() != fragment.getClass()) {
				mOnReplaceFragmentListener.onReplaceToOtherFragment(fragment);
		 }
		 mActivityContext.toggleLeftView();
	 }

	/**
	* @Description: 获得"订单查询"
	*
	* @return 订单查询的"订单查询"
	*/
	public TextView getOrdersQuery() {
		return mOrdersQuery;
	}

	/**
	* @Description: 获得概要的“苏格”的TextView
	*
	* @return 概要的“苏格”的TextView
	*/
	public TextView getSelectedBrandsText() {
		return mSelectedBrandsText;
	}

	/**
	* @Description: 获得当前显示的非首页界面
	*
	* @return 对应button的界面
	*/
	public BaseFragment getTempOtherFragment() {
		// Returns null while the home center page is shown, because resetLeftMenuItem stores null
		// for HomepageCenterFragment.
		return mTempOtherFragment;
	}

	/* (非 Javadoc)
	* <p>Title: onClick</p>
	* <p>Description: 点击不同的按钮后要做的工作</p>
	*
	* @param v 需要点击的按钮
	*
	* @see android.view.View.OnClickListener#onClick(android.view.View)
	*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slide_left_homepage:
			// Highlights the home item at once and passes the current other page, which may be
			// null, to the listener for removal; the previously highlighted item is reset only by
			// resetLeftMenuItemColor.
			mHomeText.setTextColor(getResources().getColor(R.color.slide_left_text_selected_color));
			mHomeImage.setImageResource(R.drawable.icon_home_pressed);
			mOnReplaceFragmentListener.onRemoveToShowHomepageCenterFragment(mTempOtherFragment);
			TrackHelper.track(mActivityContext, TaurusTrackEvent._14_在菜单中点击首页);
			break;
		case R.id.slide_change_city:
			// Opens the city picker expecting a result under request code 900.
			startActivityForResult(new Intent(mContext, ChangeCityActivity.class), 900);
			TrackHelper.track(mActivityContext, TaurusTrackEvent._07_点击菜单切换城市);
			break;
		case R.id.slide_left_topic:
			// The badge is hidden and the topic identifier stored as last seen, so the comparison
			// in onDo keeps the badge hidden on a later fetch.
			openWebView(new TopicsFragment());
			mTopicImage.setVisibility(View.GONE);
			if(lastPages != null)
				DataHelper.setLastSeenTopic(lastPages.topic);
			TrackHelper.track(mActivityContext, TaurusTrackEvent._217_点击专题页面);
			break;
		case R.id.slide_left_events:
			openWebView(new EventsFragment());
			mEventsImage.setVisibility(View.GONE);
			if(lastPages != null)
				DataHelper.setLastSeenEvent(lastPages.event);
			TrackHelper.track(mActivityContext, TaurusTrackEvent._218_点击活动页面);
			break;
		case R.id.slide_left_selected_brands:
			// Uses an instanceof test, so a subclass of SelectedBrandFragment also counts as
			// already shown, unlike the exact class comparison in openWebView.
			if (mTempOtherFragment == null || !(mTempOtherFragment instanceof SelectedBrandFragment))
				mOnReplaceFragmentListener.onReplaceToOtherFragment(new SelectedBrandFragment());
			if(lastPages != null)
				DataHelper.setLastSeenShop(lastPages.shop);
			mSelectedBrandImage.setVisibility(View.GONE);
			mActivityContext.toggleLeftView();
			TrackHelper.track(mActivityContext, TaurusTrackEvent._219_点击苏格Shop);
			break;
		case R.id.slide_left_orders_query:
			if (mTempOtherFragment == null || !(mTempOtherFragment instanceof OrdersQueryFragment)) {
				mOnReplaceFragmentListener.onReplaceToOtherFragment(new OrdersQueryFragment());
			}
			mActivityContext.toggleLeftView();
			TrackHelper.track(mActivityContext, TaurusTrackEvent._67_点击菜单到订单列表);
			break;
		case R.id.slide_left_app_recommend:
			openWebView(new AppRecommendFragment());
			TrackHelper.track(mActivityContext, TaurusTrackEvent._48_点击应用推荐菜单);
			break;
		case R.id.slide_left_about_sugar:
			if (mTempOtherFragment == null || !(mTempOtherFragment instanceof AboutSugarFragment))
				mOnReplaceFragmentListener.onReplaceToOtherFragment(new AboutSugarFragment());
			mActivityContext.toggleLeftView();
			TrackHelper.track(mActivityContext, TaurusTrackEvent._12_点击菜单到关于天气衣报);
			break;
		case R.id.slide_left_style_setting:
			// A new quiz is created unless the current page is a StyleQuizFragment whose 测试后回首页()
			// returns false; for example, if a quiz is showing and that method returns true, the
			// inner && is false, the ! makes it true, and the quiz is replaced.
			if (mTempOtherFragment == null 
						|| !(mTempOtherFragment instanceof StyleQuizFragment 
								&& !(((StyleQuizFragment)mTempOtherFragment).测试后回首页())))
				mOnReplaceFragmentListener.onReplaceToOtherFragment(new StyleQuizFragment());
			mActivityContext.toggleLeftView();
			TrackHelper.track(mActivityContext, TaurusTrackEvent._11_点击菜单到风格设置);
			break;
		case R.id.slide_left_collection:
			if (mTempOtherFragment == null || !(mTempOtherFragment instanceof CollectionsTabHostFragment))
				mOnReplaceFragmentListener.onReplaceToOtherFragment(CollectionsTabHostFragment.newInstance());
			mActivityContext.toggleLeftView();
			TrackHelper.track(mActivityContext, TaurusTrackEvent._10_点击菜单到我的收藏);
			break;
		case R.id.slide_left_clear_cache:
			// A new task is built on every click, and its requestToHttp override carries out the
			// deletion.
			new ShowProgressDialogTask(mActivityContext.getString(R.string.cleaning), mActivityContext) {
				// Number of files this task removed; each click creates a new task, so the count
				// starts at zero.
				private int deleted;
				// 当前天气衣报仍在使用的图片文件名，清除缓存时需保留
				private String[] getKeptImageIds() {
					// Only the first entry of l is consulted; if any check on it fails, the array
					// stays empty and no cached file is kept.
					WeatherAttire weatherAttrie = DataHelper.getWeatherAttrie();
					String[] imageIds = new String[0];
					if (weatherAttrie != null && weatherAttrie.l != null && weatherAttrie.l.length > 0 && weatherAttrie.l[0] != null) {
						if (weatherAttrie.l[0].streetSnapPicUrl != null) {
							// ArrayUtils.add returns a new array one element longer, so, for
							// example, a street snap, a blurred snap and two item images give four
							// kept names.
							imageIds = ArrayUtils.add(imageIds, DataHelper.imageUrlToFilename(weatherAttrie.l[0].streetSnapPicUrl));
						}
						if (weatherAttrie.l[0].blurStreetSnapPicUrl != null) {
							imageIds = ArrayUtils.add(imageIds, DataHelper.imageUrlToFilename(weatherAttrie.l[0].blurStreetSnapPicUrl));
						}
						if (weatherAttrie.l[0].items != null) {
							for (Item item : weatherAttrie.l[0].items) {
								if (item != null && item.img != null) {
									imageIds = ArrayUtils.add(imageIds, DataHelper.imageUrlToFilename(item.img));
								}
							}
						}
					}
					return imageIds;
				}
				
				@Override
				protected void requestToHttp(String... params) {
					try {
						String[] imageIds = getKeptImageIds();
						Logger.d(getClass(), "[清除缓存]这些图片不能删除：" + StringUtils.join(imageIds, ","));
						@SuppressWarnings("unchecked")
						Iterator<File> files = FileUtils.iterateFiles(DataHelper.getCachedPicFile(""),
											FileFilterUtils.trueFileFilter(),
											FileFilterUtils.falseFileFilter());
						File file;
						IOException failure = null;
						while (files.hasNext()) {
							file = files.next();
							// A file is kept when any kept name occurs anywhere in its file name,
							// not only when the names are equal; with an empty kept array
							// indexOfAny returns -1, so every visited file is deleted.
							if (StringUtils.indexOfAny(file.getName(), imageIds) < 0) {
								// forceDelete throws IOException on failure. That file is skipped
								// and the loop goes on; the failure is rethrown after the total
								// below is logged.
								try {
									FileUtils.forceDelete(file);
									deleted++;

									Logger.d(getClass(), "[清除缓存]删除文件：" + file.getAbsolutePath());
								} catch (IOException e) {
									failure = e;
									Logger.d("Taurus", "[清除缓存]删除文件失败：" + file.getAbsolutePath(), e);
								}
							} else {
								Logger.d(getClass(), "[清除缓存]此文件未删除：" + file.getAbsolutePath());
							}
							
						}
						Logger.d("Taurus", "本次清除缓存共删除" + deleted + "个文件。");
						if (failure != null) {
							// Only the last delete failure is kept, and rethrowing it leads only
							// to the outer catch, which logs it, so the task finishes the same way
							// whether or not deletes failed.
							throw failure;
						}
					} catch (IOException e) {
						Logger.d("Taurus", "清除缓存时发生异常。", e);
					}
				}
			}.execute();
			// The click is tracked as soon as the task is started, not after the cleanup
			// completes.
			TrackHelper.track(mActivityContext, TaurusTrackEvent._13_点击菜单清除缓存);
			break;
		default:
			break;
		}
	}
	 
	 /* (非 Javadoc)
	 * <p>Title: onDo</p>
	 * <p>Description: 获取最新的活动、专题和商店页面，已看过的则隐藏对应的提示图标</p>
	 *
	 * @param savedInstanceState
	 * @see com.peltevel.apps.BaseFragment#onDo(android.os.Bundle)
	 */
	@Override
	protected void onDo(final Bundle savedInstanceState) {
		super.onDo(savedInstanceState);
		// The host context must be a HomePageActivity or this cast throws ClassCastException; the
		// click handler and the callbacks below rely on this field.
		mActivityContext = (HomePageActivity) mContext;
		// The fetch runs at most once per fragment instance after it succeeds, because lastPages
		// stays set and later onDo calls skip it.
		if(lastPages == null){
			new AsyncTask<Void, Void, LastPages>() {

						@Override
						protected LastPages doInBackground(Void... params) {
							// The server call runs in doInBackground, off the main thread, while
							// onPostExecute runs on the main thread, where the badge views can be
							// changed.
							return ServerHelper.getLastEvent();
						}
						
						@Override
						protected void onPostExecute(LastPages result) {
							lastPages = result;
							// A badge is hidden only when the server value is non-blank and equals
							// the stored last-seen value; a blank server value leaves the badge as
							// inflated.
							if(StringUtils.isNotBlank(lastPages.event) && StringUtils.equals(DataHelper.getLastSeenEvent(), lastPages.event))
								mEventsImage.setVisibility(View.GONE);
							if(StringUtils.isNotBlank(lastPages.shop) && StringUtils.equals(DataHelper.getLastSeenShop(), lastPages.shop))
								mSelectedBrandImage.setVisibility(View.GONE);
							if(StringUtils.isNotBlank(lastPages.topic) && StringUtils.equals(DataHelper.getLastSeenTopic(), lastPages.topic))
								mTopicImage.setVisibility(View.GONE);
						}
					}.execute();
		}
	}
	
	
	 /* (非 Javadoc)
	 * <p>Title: onInitView</p>
	 * <p>Description: 初始化首页左侧菜单的组件</p>
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 * @see com.peltevel.apps.BaseFragment#onInitView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	protected View onInitView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false, so the view is returned unattached for the fragment machinery to
		// add to the container.
		mViewContainer = inflater.inflate(R.layout.homepage_left_content, container, false);
		mHomePage = (RelativeLayout) mViewContainer.findViewById(R.id.slide_left_homepage);
		mHomeText = (TextView)mViewContainer.findViewById(R.id.text_homepage);
		mHomeImage = (ImageView) mViewContainer.findViewById(R.id.home);
		mChangeCity = (ImageView) mViewContainer.findViewById(R.id.slide_change_city);
		mEvents = (RelativeLayout)mViewContainer.findViewById(R.id.slide_left_events);
		mEventsText = (TextView)mViewContainer.findViewById(R.id.events_text);
		mTopic = (RelativeLayout) mViewContainer.findViewById(R.id.slide_left_topic);
		mTopicText = (TextView)mViewContainer.findViewById(R.id.topic_text);
		mTopicImage = (ImageView)mViewContainer.findViewById(R.id.topic_image);
		
		mAppRecommend = (TextView)mViewContainer.findViewById(R.id.slide_left_app_recommend);
		mAboutUs = (TextView)mViewContainer.findViewById(R.id.slide_left_about_sugar);
		mSettingStyle = (TextView)mViewContainer.findViewById(R.id.slide_left_style_setting);
		mMyCollections = (TextView)mViewContainer.findViewById(R.id.slide_left_collection);
		mCleanCach = (TextView)mViewContainer.findViewById(R.id.slide_left_clear_cache);
		mEventsImage = (ImageView)mViewContainer.findViewById(R.id.events_image);
		mSelectedBrands = (RelativeLayout)mViewContainer.findViewById(R.id.slide_left_selected_brands);
		mSelectedBrandImage = (ImageView)mViewContainer.findViewById(R.id.selected_brands_image);
		mSelectedBrandsText = (TextView)mViewContainer.findViewById(R.id.selected_brands_text);
		mOrdersQuery = (TextView)mViewContainer.findViewById(R.id.slide_left_orders_query);
		
		// For events, topic and selected brands the listener is set on the enclosing layout, while
		// resetLeftMenuItemColor highlights the text view inside it.
		mHomePage.setOnClickListener(this);
		mChangeCity.setOnClickListener(this);
		mEvents.setOnClickListener(this);
		mTopic.setOnClickListener(this);
		mAppRecommend.setOnClickListener(this);
		mAboutUs.setOnClickListener(this);
		mSettingStyle.setOnClickListener(this);
		mMyCollections.setOnClickListener(this);
		mCleanCach.setOnClickListener(this);
		mOrdersQuery.setOnClickListener(this);
		mSelectedBrands.setOnClickListener(this);
		return mViewContainer;
	}

	/**
	 * @Description: 重置左侧项目，如果不为主页，则点亮对应位置
	 *
	 * @param newFragment 
	 * 			新加入的界面
	 */
	public void resetLeftMenuItem(BaseFragment newFragment) {
		// Mapping the home center page to null lets the null checks in onClick treat home as
		// showing no other page, so any menu item then creates its page.
		mTempOtherFragment = newFragment instanceof HomepageCenterFragment ? null : newFragment;
		resetLeftMenuItemColor(newFragment);
	}

	/**
	 * @Description: 设置点击菜单里面文字，使用xml选择器，对文字颜色进行设置
	 *
	 * @param newFragment 
	 * 			新加入的界面
	 */
	@SuppressWarnings("deprecation")
	public void resetLeftMenuItemColor(BaseFragment newFragment) {
		// For the home page the previous item is returned to the normal color and the home text
		// and icon are shown as pressed.
		if (newFragment instanceof HomepageCenterFragment 
				&& mTemporaryView != mHomeText) {
			if (mTemporaryView != null) {
				// 取消前一个颜色
				mTemporaryView.setTextColor(getResources().getColor(R.color.slide_left_text_normal_color));
				mTemporaryView = null;
			}
			mHomeText.setTextColor(getResources().getColor(R.color.slide_left_text_selected_color));
			mHomeImage.setImageResource(R.drawable.icon_home_pressed);
		} else {
			// Maps the page type to its menu text; a type not listed here leaves the value null.
			TextView clickedTextView = null;

			if (newFragment instanceof EventsFragment) {
				clickedTextView = mEventsText;
			} else if (newFragment instanceof AppRecommendFragment) {
				clickedTextView = mAppRecommend;
			} else if (newFragment instanceof AboutSugarFragment) {
				clickedTextView = mAboutUs;
			} else if (newFragment instanceof StyleQuizFragment) {
				clickedTextView = mSettingStyle;
			} else if (newFragment instanceof CollectionsTabHostFragment) {
				clickedTextView = mMyCollections;
			} else if (newFragment instanceof SelectedBrandFragment) {
				clickedTextView = mSelectedBrandsText;
			} else if (newFragment instanceof OrdersQueryFragment) {
				clickedTextView = mOrdersQuery;
			} else if (newFragment instanceof TopicsFragment) {
				clickedTextView = mTopicText;
			}
			
			// Nothing is repainted when the same item is already highlighted.
			if (mTemporaryView == null || mTemporaryView != clickedTextView) {
				
				// The selector is parsed into a ColorStateList so the previous item and the home
				// text go back to the selector's state colors; if parsing throws, the error is
				// logged and csl stays null.
				XmlResourceParser xrp = getResources().getXml(R.drawable.selector_slide_left_text);
				ColorStateList csl = null;
				try {
					csl = ColorStateList.createFromXml(getResources(), xrp);
				} catch (XmlPullParserException e) {
					Logger.e("Taurus", "左侧菜单点击时设置文字颜色，解析xml文件时发生XmlPullParserException异常", e);
				} catch (IOException e) {
					Logger.e("Taurus", "左侧菜单点击时设置文字颜色，解析xml文件时发生IOException异常", e);
				}
				// The exceptions are caught above, so the parser is closed whether or not parsing
				// succeeded.
				xrp.close();
				if (mTemporaryView != null) {
					mTemporaryView.setTextColor(csl);
				}
				mHomeText.setTextColor(csl);
				mHomeImage.setImageResource(R.drawable.icon_home_normal);
				// The new item becomes the tracked highlight, so the next call can restore it.
				mTemporaryView = clickedTextView;
				mTemporaryView.setTextColor(getResources().getColor(R.color.slide_left_text_selected_color));
			}
		}
	}

	/**
	* @Description: 设置切换界面的监听器
	*
	* @param l 界面切换监听器
	*/
	public void setOnReplaceOtherFragmentListener(final OnReplaceFragmentListener l) {
		// Must be set before any menu click, because onClick and openWebView call the listener
		// with no null check.
		mOnReplaceFragmentListener = l;
	}
	
	
	/**
	 * @Description: 该接口控制左侧菜单的按钮所要展现的界面
	 * 
	 */
	public interface OnReplaceFragmentListener{
		
		/**
		* @Description: 切换至其他界面
		*
		* @param fragment 新的界面
		*/
		void onReplaceToOtherFragment(BaseFragment fragment);
		
		/**
		* @Description: 切换至首页的中心界面
		*
		* @param oldFragment 老界面
		*/
		void onRemoveToShowHomepageCenterFragment(BaseFragment oldFragment);
	}
}
