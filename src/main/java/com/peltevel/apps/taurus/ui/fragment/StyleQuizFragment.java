/*
 * Hosts the style quiz as a pager of child pages and serves as the hub they share. When the stored
 * quiz result already has tag names, a restart page sits at index 0 ahead of the three question
 * pages and the result page, so every later index shifts by one. Each child gets this fragment
 * through its listener callback and uses it to reach the shared pager, the shared QuizResult and
 * the update methods that push one page's choice into another page. onInitViewAttribute relies on
 * onInitView having already set the pager and the 从没做过测试 flag.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.StyleFragmentPagerAdapter;
import com.peltevel.apps.taurus.entity.QuizResult;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.MyViewPage;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class StyleQuizFragment extends BaseFragment implements Serializable, StyleQuizXBaseFragment.OnStyleQuizXFragmentListener {
	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
		
	private ViewGroup mStyleTest;
	/**
	 * Static, so the children and any later instance reach the same pager; onAttach clears views
	 * an earlier instance left in it.
	 */
	public static MyViewPage mViewPage;
	
	/**
	 * Static copy of the "invite_test_alert" argument, filled in onInitViewAttribute.
	 */
	public static boolean                   mIsInviteQuizeFlag;//代表着是不是走的邀请测试。
	
	private StyleRestartFragment   mRestartFragment;
	private StyleQuizOneFragment   mOneFragment;	
	private StyleQuizTwoFragment   mTwoFragment;	
	private StyleQuizThreeFragment mThreeFragment;
	private StyleQuizResultFragment mResultFragment;
	
	/**
	 * Loaded in onInitView; the question pages write their answers into this object, and the
	 * result page stores it again after the upload.
	 */
	private QuizResult   qResult;
	
	public MyViewPage getmViewPage(){
		return mViewPage;
	}
	
	public StyleQuizOneFragment getmOneFragment() {
		return mOneFragment;
	}
	public StyleQuizTwoFragment getmTwoFragment() {
		return mTwoFragment;
	}
	public StyleQuizThreeFragment getmThreeFragment() {
		return mThreeFragment;
	}
	public StyleQuizResultFragment getmResultFragment() {
		return mResultFragment;
	}
	public StyleRestartFragment getmRestartFragment() {
		return mRestartFragment;
	}
	
	public QuizResult getqResult(){
		return qResult;
	}
	
	
	private StyleFragmentPagerAdapter  mPagerAdapter;
	
	/**
	 * Each update method forwards only when the child exists and is currently added, so calls made
	 * before the pager has created that page are ignored.
	 */
	public void updateOneFragmentUI() {
		if (null != mOneFragment) {
			if (mOneFragment.isAdded()) {
				mOneFragment.updateStyleGridView();
			}
		}
	}
	
	public void updateTwoFragmentUI(int index) {
		if (null != mTwoFragment) {
			if (mTwoFragment.isAdded()) {
				mTwoFragment.updateBrandGridView(index);
			}
		}
	}

	public void updateThreeFragmentUI() {
		if (null != mThreeFragment) {
			if (mThreeFragment.isAdded()) {
				mThreeFragment.updateColorGridView();
			}
		}
	}

	public void updateResultFragmentUI(QuizResult quizResult, ArrayList<Integer> mResultColors) {
		if (null != mResultFragment) {
			if (mResultFragment.isAdded()) {
				mResultFragment.updateResultUI(quizResult, mResultColors);
			}
		}
	}
	

	public static StyleQuizFragment newInstance(boolean isInviteQuizAlert) {
		StyleQuizFragment styleQuizFragment = new StyleQuizFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("invite_test_alert", isInviteQuizAlert);
		styleQuizFragment.setArguments(bundle);
		
		return styleQuizFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		//清空上一次留下的页面
		if (null != mViewPage) {
			mViewPage.removeAllViews();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		//移除测试中已添加的各个子Fragment
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		// All removals go into one transaction, so a single commit detaches every child that is
		// still added.
		if (null != mRestartFragment) {
			if (mRestartFragment.isAdded()) {
				transaction.remove(mRestartFragment);
			}
		}
		
		if (null != mOneFragment) {
			if (mOneFragment.isAdded()) {
				transaction.remove(mOneFragment);
			}
		}
		
		if (null != mTwoFragment) {
			if (mTwoFragment.isAdded()) {
				transaction.remove(mTwoFragment);
			}
		}
		
		if (null != mThreeFragment) {
			if (mThreeFragment.isAdded()) {
				transaction.remove(mThreeFragment);
			}
		}
		
		if (null != mResultFragment) {
			if (mResultFragment.isAdded()) {
				transaction.remove(mResultFragment);
			}
		}
		
		// commit throws IllegalStateException once the host's state has been saved; the exception
		// is logged instead of ending the app.
		try {
			transaction.commit();
		} catch(IllegalStateException e) {
			Logger.d("Taurus", "邀请测试，按物理返回键退出时出错。");
		}
	}
	
	FragmentManager fragmentManager;
	
	/**
	 * onInitView recomputes this from the stored result, and the result page's start button clears
	 * it.
	 */
	private boolean 从没做过测试 = true;
	public void set从没做过测试(boolean is从没做过测试) {
		从没做过测试 = is从没做过测试;
	}
	public boolean 从没做过测试() {
		return 从没做过测试;
	}
	
	private boolean 测试后回首页 = false;
	public void set测试后回首页(boolean is测试后回首页) {
		测试后回首页 = is测试后回首页;
	}
	public boolean 测试后回首页() {
		return 测试后回首页;
	}
	
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mStyleTest = (ViewGroup) inflater.inflate(R.layout.activity_setting_style, container, false);
		mViewPage = (MyViewPage) mStyleTest.findViewById(R.id.viewpager);
		
		// Missing or empty tagNames means no quiz has been stored yet, so 从没做过测试 is true and the
		// pager gets four pages instead of five.
		qResult = DataHelper.getQuizResult();
		从没做过测试 = StringUtils.isEmpty(qResult.tagNames);
		
		return mStyleTest;
	}
	
	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (null != bundle) {
			mIsInviteQuizeFlag = bundle.getBoolean("invite_test_alert", false);
		}
		
		// Cleared first so that running this again after the view is recreated does not append a
		// second set of pages.
		mFragmentList.clear();
		// On a first quiz the indices are 0 question one, 1 question two, 2 question three and 3
		// result; on a repeat quiz the same pages move to 1 through 4 behind the restart page at
		// 0.
		if (!从没做过测试) {
			mRestartFragment = new StyleRestartFragment();
			mRestartFragment.setOnStyleQuizFragmentListener(this);
			mFragmentList.add(mRestartFragment);
		}
		
		mOneFragment = StyleQuizOneFragment.newInstance();
		mOneFragment.setOnStyleQuizFragmentListener(this);
		
		mTwoFragment = new StyleQuizTwoFragment();
		mTwoFragment.setOnStyleQuizFragmentListener(this);
		
		mThreeFragment = new StyleQuizThreeFragment();
		mThreeFragment.setOnStyleQuizFragmentListener(this);
		
		mResultFragment = new StyleQuizResultFragment();
		mResultFragment.setOnStyleQuizFragmentListener(this);
		
		mFragmentList.add(mOneFragment);
		mFragmentList.add(mTwoFragment);
		mFragmentList.add(mThreeFragment);
		mFragmentList.add(mResultFragment);
		
		mPagerAdapter = new StyleFragmentPagerAdapter(getFragmentManager(), mFragmentList);
		mViewPage.setAdapter(mPagerAdapter);
		mViewPage.setCurrentItem(0);
        mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) { }

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) { }

			@Override
			public void onPageSelected(int position) {
				// Selecting page 1 makes the first question page refresh its grid adapter.
				if (position == 1) {
					mOneFragment.againNotifyStyleAdapter();
				}
				
				if (null != mContext) {
					// Only a repeat quiz changes sliding: the activity may slide while the restart
					// page at 0 is shown and is locked on every other page.
					if (!从没做过测试) {
						if (mViewPage.getCurrentItem() == 0) {
							((HomePageActivity)mContext).setCanSliding(true, false);
						} else {
							((HomePageActivity)mContext).setCanSliding(false, false);
						}
					}
				}
			}
        	
        });
	}
	
	
	@Override
	public StyleQuizFragment styleQuizFragmentWraper() {
		return this;
	}
	
	
	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.left_menu_name_quiz);
	}
}
