/*
 * Shows the quiz result page: colour swatches, the style tags returned by the server and a start
 * button that leaves the quiz. The host pushes the final answers in through updateResultUI. That
 * method refills the colour grid and uploads the QuizResult in the background, then stores the
 * returned tags so that the next quiz opens with the restart page. Whether the quiz came from the
 * invite alert is read from the host's arguments. It decides how the start button leaves the quiz
 * and whether the right view is toggled when this view is destroyed.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.StyleTestAdapter;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.QuizResult;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.taurus.util.LocationHelper;
import com.peltevel.apps.taurus.util.QuizHelper;
import com.peltevel.apps.view.MyGridView;
import com.peltevel.apps.view.MyViewPage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StyleQuizResultFragment extends StyleQuizXBaseFragment implements View.OnClickListener {
	
	
	private ViewGroup mQuizResult;
	private TextView  mTitleName;
	private ImageView mBackBtn;
	private TextView  mStyleTagText;
	private ProgressBar resultProgressBar;
	private RelativeLayout mStartAppLayout;
	
	private StyleQuizFragment mQuizFragment;
	
	
	private MyViewPage mViewPage;
	
	/**
	 * Copy of the host's "invite_test_alert" argument, set in onDo.
	 */
	private boolean mInviteQuizeAlertFlag = false;
	/**
	 * Set only when the start button is pressed during an invite quiz; onDestroyView reads it.
	 */
	private boolean mEnterApkFromInviteQuizeAlert = false;
	
	private List<Integer> mResultColorsList;
	private MyGridView mResultColorsGrid;
	private StyleTestAdapter mResultAdapter;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.start_app_layout:
			HomePageActivity activity = (HomePageActivity)mContext;
			
			if (mQuizFragment.从没做过测试()) {
				TrackHelper.track(mContext, TaurusTrackEvent._209_首次风格测试结果页面, "360zhushou");
			} else {
				TrackHelper.track(mContext, TaurusTrackEvent._213_风格测试结果页面);
			}
			
			// For an invite quiz, weather is requested with true and the splash fragment is
			// removed; otherwise the host quiz fragment itself is removed to show the home page's
			// centre fragment.
			if (mInviteQuizeAlertFlag) {
				mEnterApkFromInviteQuizeAlert = true;
				activity.doRequestWeatherAttire(true);
				activity.removeSplashFragment();
			} else {
				activity.doRequestWeatherAttire(false);
				activity.removeOtherToShowHomepageCenterFragment(mQuizFragment);
			}
			
			activity.setCanSliding(true, true);
			
			// Marks the host so that its page layout and back buttons treat the user as having
			// finished a quiz.
			mQuizFragment.set从没做过测试(false);
			mQuizFragment.set测试后回首页(true);
			
			break;
		case R.id.title_back:
			// Question three is at index 2 in a first quiz and at 3 behind the restart page.
			if (mQuizFragment.从没做过测试()) {
				mViewPage.setCurrentItem(2, true);
			} else {
				mViewPage.setCurrentItem(3, true);
			}
			
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.风格测试结果页面);
			break;
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (null != mResultAdapter) {
			mResultAdapter.recycleBitmap();
		}
		
		// The right view is toggled only for an invite quiz left through the start button, and
		// only when a city has been located.
		if (mEnterApkFromInviteQuizeAlert) {
			/*
			 * 从邀请测试中进入，且已定位到城市；
			 */
			if (LocationHelper.getLoactedCity() != null) {
				((HomePageActivity)mContext).judgeAutoToggleRightView();
			}
		} 
	}
	
	@Override
	protected void onDo(Bundle savedInstanceState) {
		super.onDo(savedInstanceState);
		
		// Relies on mQuizFragment, which onInitView sets, so this must run after the view is
		// created.
		Bundle bundle = mQuizFragment.getArguments();
		if (null != bundle) {
			mInviteQuizeAlertFlag = bundle.getBoolean("invite_test_alert", false);
		}
	}


	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mQuizResult = (ViewGroup) inflater.inflate(R.layout.style_result, container, false);
		
		mTitleName= (TextView) mQuizResult.findViewById(R.id.title_name);
		mBackBtn  = (ImageView) mQuizResult.findViewById(R.id.title_back);
		mStyleTagText = (TextView) mQuizResult.findViewById(R.id.result_style_text);
		
		resultProgressBar = (ProgressBar) mQuizResult.findViewById(R.id.result_progressBar);
		
		mResultColorsList = new ArrayList<Integer>();
		mResultColorsGrid = (MyGridView) mQuizResult.findViewById(R.id.choose_colors);
		
		mStartAppLayout = (RelativeLayout) mQuizResult.findViewById(R.id.start_app_layout);
		mStartAppLayout.setVisibility(View.VISIBLE);
		
		mQuizFragment = mOnStyleQuizXFragmentListener.styleQuizFragmentWraper();
		mViewPage = mQuizFragment.getmViewPage();
		
		return mQuizResult;
	}
	
	
	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		mTitleName.setText(getString(R.string.style_result_title));
		mBackBtn.setImageResource(R.drawable.btn_back);
		mBackBtn.setOnClickListener(this);
		
		mStartAppLayout.setOnClickListener(this);
		
		resultProgressBar.setVisibility(View.VISIBLE);
		
		mResultAdapter = new StyleTestAdapter(mContext, mResultColorsList, R.layout.style_test3_item, this, mResultColorsGrid);
		mResultColorsGrid.setAdapter(mResultAdapter);
		mResultColorsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}


	public void updateResultUI(QuizResult quizResult, final ArrayList<Integer> mResultColors) {
		// The old swatches are cleared and the grid is redrawn empty before their bitmaps are
		// recycled; the grid is refilled after 100 ms.
		mResultColorsList.clear();
		mResultAdapter.notifyDataSetChanged();
		mResultAdapter.recycleBitmap();
		//将结果颜色id映射为本地资源id
		mResultColorsGrid.postDelayed(new Runnable() {
			@Override public void run() {
				int mColorResourceId;
				for (int i = 0; i < mResultColors.size(); i++) {
					mColorResourceId = QuizHelper.getResourceIdByResultColorId(mResultColors.get(i));
					// Ids that QuizHelper maps to zero or below are dropped, so the grid can show
					// fewer swatches than there are result colours.
					if (mColorResourceId > 0) {
						mResultColorsList.add(mColorResourceId);
					}
				}
				mResultAdapter.notifyDataSetChanged();
			}
		}, 100);
		
		new AsyncTask<QuizResult, Void, String[]>(){
			// The upload runs off the main thread; onPostExecute runs back on the main thread,
			// where views may be touched.
			@Override protected String[] doInBackground(QuizResult... params) {
				return ServerHelper.uploadQuizResult(params[0]);
			}
			
			@Override protected void onPostExecute(String[] tags) {
				//邀请测试：标记为不再弹出邀请测试框
				if (mInviteQuizeAlertFlag) {
					DataHelper.setNoneLaunchInviteQuizAlert();
				}
				
				// The comma-joined tags become tagNames; a null tags array joins to null, which
				// the host treats as "no earlier quiz" the next time.
				mQuizFragment.getqResult().tagNames = StringUtils.join(tags, ",");
				DataHelper.storeQuizResult(mQuizFragment.getqResult());
				
				// Tags are shown separated by three spaces, and the progress bar that
				// onInitViewAttribute made visible is hidden.
				mStyleTagText.setText(StringUtils.join(tags, "   "));
				
				resultProgressBar.setVisibility(View.GONE);
			}
		}.execute(quizResult);
	}
}
