/*
 * Shows the saved quiz result: its tag names as text and its chosen colours as a read-only grid. A
 * restart link sends the user back into the quiz. Restart asks the parent StyleQuizFragment to
 * refresh the first step and moves the pager to page 1. Back opens the side menu of the hosting
 * HomePageActivity.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.StyleTestAdapter;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.QuizResult;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.taurus.util.QuizHelper;
import com.peltevel.apps.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StyleRestartFragment extends StyleQuizXBaseFragment implements View.OnClickListener {
	private QuizResult qResult;
	private ViewGroup mQuizRestart;
	private TextView mRestartTagText;	
	private MyGridView mRestartColorsGrid;
	private List<Integer> mRestartColorsList;
	private StyleTestAdapter mRestartAdapter;
	private ProgressBar resultProgressBar;
	private TextView mRestartQuiz;
	private TextView mTitleName;
	private ImageView mBackBtn;
	private StyleQuizFragment mQuizFragment;
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.restart_quiz:
			// The first step is refreshed before the pager moves to it.
			mQuizFragment.updateOneFragmentUI();
			mQuizFragment.getmViewPage().setCurrentItem(1, true);	
			TrackHelper.track(mContext, TaurusTrackEvent._214_风格测试重新测试);
			break;
		case R.id.title_back:
			((HomePageActivity)mContext).toggleLeftView();
			// The tap is logged against the restart page so it can be told apart from menu taps
			// elsewhere.
			TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮, Pages.风格测试重新测试);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mRestartAdapter != null) {
			mRestartAdapter.recycleBitmap();
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mQuizRestart = (ViewGroup) inflater.inflate(R.layout.style_result, container, false);
		mTitleName = (TextView) mQuizRestart.findViewById(R.id.title_name);
		mBackBtn = (ImageView) mQuizRestart.findViewById(R.id.title_back);
		
		qResult = DataHelper.getQuizResult();		
		mRestartTagText = (TextView) mQuizRestart.findViewById(R.id.result_style_text);
		resultProgressBar = (ProgressBar) mQuizRestart.findViewById(R.id.result_progressBar);
		mRestartColorsList = new ArrayList<Integer>();
		mQuizFragment = mOnStyleQuizXFragmentListener.styleQuizFragmentWraper();
		// The parent's QuizResult replaces the value read from DataHelper just above, and this
		// later value is the one onInitViewAttribute reads.
		qResult = mQuizFragment.getqResult();
		mRestartColorsGrid = (MyGridView) mQuizRestart.findViewById(R.id.choose_colors);		
		mRestartQuiz = (TextView) mQuizRestart.findViewById(R.id.restart_quiz);
		mRestartQuiz.setVisibility(View.VISIBLE);
		return mQuizRestart;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		mBackBtn.setOnClickListener(this);
		mTitleName.setText(getString(R.string.style_result_report));		
		
		// The colour list is built in one pass below, so the spinner is hidden from the start.
		resultProgressBar.setVisibility(View.GONE);
		// The comma is matched literally, so for example "a,b" becomes "a   b" with three spaces.
		mRestartTagText.setText(qResult.tagNames.replaceAll("\\,", "   "));
		
		// q3 holds comma-joined numbers. StringUtils.split drops empty tokens, so "2,,5" yields
		// two entries, and Integer.parseInt throws on a token that is not a number.
		String[] backColors = StringUtils.split(qResult.q3, ',');
		for(int i = 0; i < backColors.length; i++){
			int colorId = QuizHelper.getResourceIdByResultColorId(Integer.parseInt(backColors[i]));
			// Ids that map to zero or a negative value are skipped, so the grid can show fewer
			// colours than q3 lists.
			if (colorId > 0) {
				mRestartColorsList.add(colorId);
			}
		}
		mRestartAdapter = new StyleTestAdapter(mContext, mRestartColorsList, R.layout.style_test3_item, StyleRestartFragment.this, mRestartColorsGrid);		
		mRestartColorsGrid.setAdapter(mRestartAdapter);
		mRestartColorsGrid.setSelector(new ColorDrawable(0));
		
		mRestartQuiz.setOnClickListener(this);
	}
}
