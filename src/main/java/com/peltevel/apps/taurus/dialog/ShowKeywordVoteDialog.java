/*
 * Builds, shows and reuses a keyword voting dialog with six vote buttons and a top section picked
 * by mUserKeywordInfo.type, then handles a vote. showDialogInteractionVote inflates and lays out
 * the dialog once, on its first call. Every later call reuses that dialog and, on each call,
 * restyles already-voted buttons, sizes the window and rearms the show and dismiss listeners. A
 * click runs onClick and then clickVoteBtn, which closes this dialog and opens
 * ShowKeywordVoteResultDialog. It also records the vote locally through AppIdDataHelper, tracks
 * it, and sends it to the server in the background. Sizes are design pixels multiplied by scale,
 * and text sizes are also divided by device density.
 */
package com.peltevel.apps.taurus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.entity.UserKeywordInfo;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"deprecation"})
public class ShowKeywordVoteDialog implements View.OnClickListener{
	
	private Context context;
	private final float scale = Configs.wScale720;  //设计图与测量长度之比(按宽度比)
	private float mDeviceDensity;// 设备像素密度
	private Dialog mDialogVote;     //投票界面
	private Animation scaleAnim; //起手动画
	private String mKeywordId;       // 关键字id
	private String mKeywordName;     // 关键字名称
	// Set only by the less and many caption layouts, from the numeric caption value. It stays 0
	// for type 0 and is sent with the vote tracking event.
	private int personNum;
	// Copied from mUserKeywordInfo.type when the dialog is built. The show listener reads it to
	// decide whether to play the sofa animation.
	private int type;
	// Static, so one flag is shared by every instance. clickVoteBtn sets it before dismissing, and
	// each showDialogInteractionVote call clears it. The dismiss listener reads it to tell a vote
	// from a plain close.
	private static boolean 已点过投票按钮 = false;
	private int btnPoint;
	
	private UserKeywordInfo mUserKeywordInfo;
	// Index i must match the i-th button in listBtns, btnResults[i] and btnTextColors[i].
	// setBtnStyle, setBtnTextPadding and onClick all pair them by index.
	private String[] btnTexts;
	
	private List<Button> listBtns;
	// Set on every showDialogInteractionVote call. It is passed to the result dialog when a vote
	// is made.
	private int currentPagePosition;
	
	// Created lazily on the first click of any button in onClick, then kept for later votes.
	private ShowKeywordVoteResultDialog dialogVoteResult;
	
	public ShowKeywordVoteDialog(UserKeywordInfo info, String keywordId, String keywordName, Context context, String statisticName){
		mDeviceDensity = Configs.obtainDensity(TaurusInitializer.getApp());
		mUserKeywordInfo = info;
		mKeywordId = keywordId;
		mKeywordName = keywordName;
		this.context = context;
		// Built only after this.context is assigned, because getBtnText and getBtnTextColor read
		// context.
		btnTexts = new String[]{getBtnText(R.string.good_btn), getBtnText(R.string.intimate_btn), getBtnText(R.string.lose_weight_btn), getBtnText(R.string.hehe_btn), getBtnText(R.string.no_feeling_btn), getBtnText(R.string.negative_btn)};
		btnTextColors = new int[]{getBtnTextColor(R.color.color_green), getBtnTextColor(R.color.color_flower), getBtnTextColor(R.color.color_blue), getBtnTextColor(R.color.color_rose), getBtnTextColor(R.color.color_purple), getBtnTextColor(R.color.color_yellow)};
	}
	
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	
	private RelativeLayout replaceDialogTopLayout;
	private ImageView sofaImage;
	private TextView defaultText;
	private ImageView btnCancleVoteDialog;
	private RelativeLayout mainContainer;
	private RelativeLayout replaceDialogTopLayoutContainer;
	
	// Resolved color values in btnTexts order. setBtnStyle applies them to the text of voted
	// buttons.
	private int[] btnTextColors;
	
	// A vote for the same keyword id and button text is accepted only once. If AppIdDataHelper
	// already records it, the call does nothing, and no result dialog is shown. colorId is a color
	// resource id, not a resolved color.
	public void clickVoteBtn(final String btnText, final int point, int colorId) {
		if (!AppIdDataHelper.关键字投票按钮是否已点击(mKeywordId, btnText)) {
			if (mDialogVote != null && mDialogVote.isShowing()) {
				// 投票之后, 关闭掉投票页面
				已点过投票按钮 = true;
				mDialogVote.dismiss();
				try {
					// Pauses the calling thread for 300 ms after dismissing and before the result
					// dialog opens.
					Thread.sleep(300);
				} catch (InterruptedException ignore) {
					Logger.e(getClass(), ignore.getMessage(), ignore);
				}
			}
			// currentPagePosition is the value from the latest showDialogInteractionVote call.
			dialogVoteResult.showDialogVoteResult(R.layout.dialog_keyword_vote_result, btnText, point, colorId, currentPagePosition);
			// The vote is recorded locally before the server request starts. A second tap on the
			// same button is therefore ignored even if the request fails.
			AppIdDataHelper.关键字投票按钮已点击(mKeywordId, btnText);
			TrackHelper.track(context, TaurusTrackEvent._94_在关键字投票页面上点击投票按钮, mKeywordName, AppIdDataHelper.getCityCodeOrDefault(), personNum, btnText);
			
			// The server call runs off the main thread, and its result is not read.
			new AsyncTask<Void, Void, Void>() {
				@Override
				public Void doInBackground(Void... params) {
					ServerHelper.voteKeyword(mKeywordId, btnText);
					return null;
				}
			}.execute();
		}
	}
	
	public String getBtnText(int id) {
		return context.getString(id);
	}
	
	public int getBtnTextColor(int colorId) {
		return context.getResources().getColor(colorId);
	}
	
	@Override
	public void onClick(View v) {
		// Created here, so the result dialog exists before any vote button reaches clickVoteBtn.
		if (dialogVoteResult == null) {
			dialogVoteResult = new ShowKeywordVoteResultDialog(context, mKeywordId, mKeywordName);
		}
		// Each vote button maps to one index i and passes btnResults[i], btnTexts[i] and the
		// matching color id. btnResults therefore needs at least six entries. Ids not listed fall
		// through and do nothing.
		switch (v.getId()) {
		case R.id.cancle_dialog:
			mDialogVote.dismiss();
			break;
		case R.id.good_btn:
			btnPoint = mUserKeywordInfo.btnResults[0];
			clickVoteBtn(btnTexts[0], btnPoint, R.color.color_green);
			break;
		case R.id.intimate_btn:
			btnPoint = mUserKeywordInfo.btnResults[1];
			clickVoteBtn(btnTexts[1], btnPoint, R.color.color_flower);
			break;
		case R.id.lose_weight_btn:
			btnPoint = mUserKeywordInfo.btnResults[2];
			clickVoteBtn(btnTexts[2], btnPoint, R.color.color_blue);
			break;
		case R.id.hehe_btn:
			btnPoint = mUserKeywordInfo.btnResults[3];
			clickVoteBtn(btnTexts[3], btnPoint, R.color.color_rose);
			break;
		case R.id.no_feeling_btn:
			btnPoint = mUserKeywordInfo.btnResults[4];
			clickVoteBtn(btnTexts[4], btnPoint, R.color.color_purple);
			break;
		case R.id.negative_btn:
			btnPoint = mUserKeywordInfo.btnResults[5];
			clickVoteBtn(btnTexts[5], btnPoint, R.color.color_yellow);
			break;
		}
	}
	//替换关注人数较少的界面
	@SuppressWarnings({ "null" })
	public void replaceLessPersonAttentionLayout(ViewGroup containerView,UserKeywordInfo.Caption[] captions){
		// Inflates the layout into containerView itself, so the lookups below search inside it.
		// captions must hold at least three non-null entries, or indexing throws. A blank caption
		// part leaves its view untouched.
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.keyword_less_person_attention, containerView);
		
		LinearLayout linearLayout_2 = (LinearLayout)containerView.findViewById(R.id.line_2);
		setLineSpacing(linearLayout_2, 20, 20);
		
		if(StringUtils.isNotBlank(captions[0].left)){
			TextView textView_line1_left = (TextView) containerView.findViewById(R.id.line1_left);
			setCommonTextSize(textView_line1_left, 36);
			textView_line1_left.setText(captions[0].left);
		}
		if(StringUtils.isNotBlank(captions[0].value)){
			TextView textView_line1_value = (TextView) containerView.findViewById(R.id.line1_value);
			setCommonTextSize(textView_line1_value, 72);
			textView_line1_value.getPaint().setFakeBoldText(true);
			textView_line1_value.setPadding(6, 0, 6, 0);
			textView_line1_value.setText(captions[0].value);
			
			// A value that is not an integer makes Integer.parseInt throw NumberFormatException.
			personNum = Integer.parseInt(captions[0].value);
		}
		if(StringUtils.isNotBlank(captions[0].right)){
			TextView textView_line1_right = (TextView) containerView.findViewById(R.id.line1_right);
			setCommonTextSize(textView_line1_right,36);
			textView_line1_right.setText(captions[0].right);
		}

		if(StringUtils.isNotBlank(captions[1].left)){
			TextView textView_line2_left = (TextView) containerView.findViewById(R.id.line2_left);
			setCommonTextSize(textView_line2_left,36);
			textView_line2_left.setText(captions[1].left);
		}
		
		// The blank check uses captions[1].value, but the text shown is mKeywordName.
		if(StringUtils.isNotBlank(captions[1].value)){
			TextView textView_line2_value = (TextView) containerView.findViewById(R.id.line2_value);
			setCommonTextSize(textView_line2_value,36);
			textView_line2_value.setPadding(2, 0, 2, 0);
			textView_line2_value.getPaint().setFakeBoldText(true);
			textView_line2_value.setText(mKeywordName);
		}
		
		if(StringUtils.isNotBlank(captions[1].right)){
			TextView textView_line2_right = (TextView) containerView.findViewById(R.id.line2_right);
			setCommonTextSize(textView_line2_right,36);
			textView_line2_right.setText(captions[1].right);
		}
		
		if(StringUtils.isNotBlank(captions[2].left)){
			TextView textView_line3_left = (TextView) containerView.findViewById(R.id.line3_left);
			setCommonTextSize(textView_line3_left,36);
			textView_line3_left.setText(captions[2].left);
		}
	}
	
	//替换关注人数较多的界面
	@SuppressWarnings({ "null" })
	public void replaceManyPersonAttentionLayout(ViewGroup containerView,UserKeywordInfo.Caption[] captions){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.keyword_many_person_attention, containerView);
		
		LinearLayout linearLayout_2 = (LinearLayout)containerView.findViewById(R.id.line_2);
		setLineSpacing(linearLayout_2,15,15);
		
		if(StringUtils.isNotBlank(captions[0].left)){
			TextView textView_line1_left = (TextView) containerView.findViewById(R.id.line1_left);
			setCommonTextSize(textView_line1_left,36);
			textView_line1_left.setText(captions[0].left);
		}
		
		if(StringUtils.isNotBlank(captions[1].left)){
			TextView textView_line2_left = (TextView) containerView.findViewById(R.id.line2_left);
			setCommonTextSize(textView_line2_left,36);
			textView_line2_left.setText(captions[1].left);
		}
		
		if(StringUtils.isNotBlank(captions[1].value)){
			TextView textView_line2_value = (TextView) containerView.findViewById(R.id.line2_value);
			setCommonTextSize(textView_line2_value,72);
			textView_line2_value.getPaint().setFakeBoldText(true);
			textView_line2_value.setPadding(5, 0, 6, 0);
			textView_line2_value.setText(captions[1].value);
			
			// personNum comes from the second caption in this layout, not the first. A non-integer
			// value throws NumberFormatException.
			personNum = Integer.parseInt(captions[1].value);
		}
		
		if(StringUtils.isNotBlank(captions[1].right)){
			TextView textView_line2_right = (TextView) containerView.findViewById(R.id.line2_right);
			setCommonTextSize(textView_line2_right,36);
			textView_line2_right.setText(captions[1].right);
		}
		
		if(StringUtils.isNotBlank(captions[2].left)){
			TextView textView_line3_left = (TextView) containerView.findViewById(R.id.line3_left);
			setCommonTextSize(textView_line3_left,36);
			textView_line3_left.setText(captions[2].left);
		}
		
		// Shows mKeywordName; captions[2].value only decides whether it is set.
		if(StringUtils.isNotBlank(captions[2].value)){
			TextView textView_line3_value = (TextView) containerView.findViewById(R.id.line3_value);
			setCommonTextSize(textView_line3_value,36);
			textView_line3_value.getPaint().setFakeBoldText(true);
			textView_line3_value.setText(mKeywordName);
		}
		
		if(StringUtils.isNotBlank(captions[2].right)){
			TextView textView_line3_right = (TextView) containerView.findViewById(R.id.line3_right);
			setCommonTextSize(textView_line3_right,36);
			textView_line3_right.setText(captions[2].right);
		}
	}
	//替换首位关注者的界面
	
	public void replaceOnePersonAttentionLayout(ViewGroup containerView){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.keyword_one_person_attention, containerView);
		
		sofaImage = (ImageView) containerView.findViewById(R.id.first_vote_image);
		
		LinearLayout textLayout = (LinearLayout)containerView.findViewById(R.id.line_text);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textLayout.getLayoutParams();
		// Raises the text block by 40 design pixels of bottom margin.
		params.setMargins(0, 0, 0, (int) (scale*40));
		textLayout.setLayoutParams(params);
		
		TextView firstText = (TextView)containerView.findViewById(R.id.first_num);
		firstText.getPaint().setFakeBoldText(true);
		firstText.setTextSize(40*scale/mDeviceDensity);
		firstText.setPadding((int) (scale*12), 0, (int) (scale*16), 0);
		
		TextView keywordNameText = (TextView)containerView.findViewById(R.id.keyword_name);
		keywordNameText.setText(mKeywordName);
		keywordNameText.setTextSize(36*scale/mDeviceDensity);
		keywordNameText.getPaint().setFakeBoldText(true);
		keywordNameText.setPadding((int) (scale*10), 0, (int) (scale*20), 0);
		
		TextView firstText1 = (TextView)containerView.findViewById(R.id.first_text1);
		firstText1.setTextSize(36*scale/mDeviceDensity);
		
		TextView firstText2 = (TextView)containerView.findViewById(R.id.first_text2);
		firstText2.setTextSize(36*scale/mDeviceDensity);
		
		TextView firstText3 = (TextView)containerView.findViewById(R.id.first_text3);
		firstText3.setTextSize(36*scale/mDeviceDensity);
	}
	
	// list must be in btnTexts order. Each button already voted for gets a white background and
	// its own text color. The Boolean tag marks a button whose padding was already shifted here,
	// so later shows do not shift it again.
	public void setBtnStyle(List<Button> list){
		for (int i = 0; i < list.size(); i++) {
			if (AppIdDataHelper.关键字投票按钮是否已点击(mKeywordId, btnTexts[i])) {
				Button button = list.get(i);
				button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_white));
				button.setTextColor(btnTextColors[i]);
				if (button.getTag() == null) {
					button.setTag(Boolean.TRUE);
					setBtnTextPadding(button);
				}
			}
		}
	}
	
	// Shifts padding relative to the current values, so each call moves the text further. Text
	// moves up by 3 design pixels, and for btnTexts[0] and btnTexts[4] also right by 6. With scale
	// 1.5 and top padding 10, the new top is (int)(10 - 4.5) = 5. Matching is by the button's
	// current text.
	public void setBtnTextPadding(Button button){
		int paddingLeft = button.getPaddingLeft();
		int paddingTop = button.getPaddingTop();
		int paddingRight = button.getPaddingRight();
		int paddingBottom = button.getPaddingBottom();
		
		String btnText = button.getText().toString();
		if (StringUtils.equals(btnText, btnTexts[0]) ||	StringUtils.equals(btnText, btnTexts[4])) {
			button.setPadding((int) (paddingLeft+6*scale), (int) (paddingTop-3*scale), (int) (paddingRight-6*scale),(int) (paddingBottom+3*scale));
		} else {
			button.setPadding(paddingLeft, (int) (paddingTop-3*scale), paddingRight, (int) (paddingBottom+3*scale));
		}
	}
	
	// setTextSize takes scaled pixels, so dividing by density turns design pixels into device
	// pixels. With size 36, scale 1.5 and density 3, this gives 18 sp, or 54 px at font scale 1.
	public void setCommonTextSize(TextView textView,int size){
		textView.setTextSize(size*scale/mDeviceDensity);
	}
	
	public void setLineSpacing(View line2,int top,int bottom){
		// Requires line2 to sit in a RelativeLayout; other layout params throw ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line2.getLayoutParams();
		params.topMargin = (int) (top*scale);
		params.bottomMargin = (int) (bottom*scale);
		line2.setLayoutParams(params);
	}
	
	public void setVoteBtnSpacing(Button button,int left,int top,int right,int bottom){
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
		// Margins are in design pixels times scale. For example, a top of 36 at scale 1.5 gives 54
		// px.
		params.setMargins((int)(left*scale), (int)(top*scale), (int)(right*scale), (int)(bottom*scale));
		button.setLayoutParams(params);
		button.setTextSize(36*scale/mDeviceDensity);
		// Every button gets one padding shift here when the dialog is built. setBtnStyle may add
		// one more for voted buttons.
		setBtnTextPadding(button);
	}
	
	public void showDialogInteractionVote(Bitmap img, int currentPagePosition) {
		// The dialog, its buttons and its top section are built only on the first call. Later
		// changes to mUserKeywordInfo do not rebuild them.
		if(mDialogVote == null) {
			View outerView = LayoutInflater.from(context).inflate(R.layout.dialog_keyword_vote, null);
			scaleAnim = AnimationUtils.loadAnimation(context, R.anim.keyword_sofa_anim);
			
			mDialogVote = new Dialog(context, R.style.dialogWindowAnim);
			mDialogVote.setContentView(outerView);
			mDialogVote.setCanceledOnTouchOutside(true);
			
			listBtns = new ArrayList<Button>();
			defaultText = (TextView)outerView.findViewById(R.id.text);
			defaultText.setTextSize(36*scale/mDeviceDensity);
			defaultText.setText(mUserKeywordInfo.voteTitle);
			btn0 = (Button)outerView.findViewById(R.id.good_btn);
			setVoteBtnSpacing(btn0, 0, 36, 8, 12);
			btn1 = (Button)outerView.findViewById(R.id.intimate_btn);
			setVoteBtnSpacing(btn1, 0, 36, 8, 12);
			btn2 = (Button)outerView.findViewById(R.id.lose_weight_btn);
			setVoteBtnSpacing(btn2, 0, 36, 0, 12);
			btn3 = (Button)outerView.findViewById(R.id.hehe_btn);
			setVoteBtnSpacing(btn3, 0, 0, 8, 21);
			btn4 = (Button)outerView.findViewById(R.id.no_feeling_btn);
			setVoteBtnSpacing(btn4, 0, 0, 8, 21);
			btn5 = (Button)outerView.findViewById(R.id.negative_btn);
			setVoteBtnSpacing(btn5, 0, 0, 0, 21);
			
			btnCancleVoteDialog = (ImageView)outerView.findViewById(R.id.cancle_dialog);
			btnCancleVoteDialog.setPadding(0, (int) (14*scale), (int) (8*scale), 0);
			
			btn0.setOnClickListener(this);
			btn1.setOnClickListener(this);
			btn2.setOnClickListener(this);
			btn3.setOnClickListener(this);
			btn4.setOnClickListener(this);
			btn5.setOnClickListener(this);
			btnCancleVoteDialog.setOnClickListener(this);
			// Added in btnTexts order, because setBtnStyle pairs list index with btnTexts index.
			listBtns.add(btn0);
			listBtns.add(btn1);
			listBtns.add(btn2);
			listBtns.add(btn3);
			listBtns.add(btn4);
			listBtns.add(btn5);
			
			mainContainer = (RelativeLayout)outerView.findViewById(R.id.main_container);
			
			replaceDialogTopLayoutContainer = (RelativeLayout)outerView.findViewById(R.id.top_layout_container);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)replaceDialogTopLayoutContainer.getLayoutParams();
			params.height = (int) (414*scale);
			replaceDialogTopLayoutContainer.setLayoutParams(params);
			
			replaceDialogTopLayout = (RelativeLayout)outerView.findViewById(R.id.top_layout);
			
			UserKeywordInfo.Caption[] captions = mUserKeywordInfo.captions;
			type = mUserKeywordInfo.type;
			
			// A type other than 0, 1 or 2 leaves the top layout without any caption view.
			switch (type) {
			case 0:
				replaceOnePersonAttentionLayout(replaceDialogTopLayout);
				break;
			case 1:
				replaceLessPersonAttentionLayout(replaceDialogTopLayout,captions);
				break;
			case 2:
				replaceManyPersonAttentionLayout(replaceDialogTopLayout,captions);
				break;
			}
			mainContainer.setPadding(mainContainer.getPaddingLeft(), (int) (14*Configs.wScale720),
					mainContainer.getPaddingRight(), mainContainer.getPaddingBottom());
		}
		// Runs on every call, so buttons voted since the last showing are restyled.
		setBtnStyle(listBtns);
		已点过投票按钮 = false;
		Window mWindow = mDialogVote.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.x = 0;
		// Shifts the window down by 80 design pixels on devices at most 800 tall, and by 120
		// otherwise.
		if(Configs.devicePointHeight<=800){
			lp.y = (int) (80*scale);
		}else{
			lp.y = (int) (120*scale);
		}
		lp.width = (int) (712*scale);
		lp.height = (int) (850*scale);
		// Applies the changed x, y, width and height to the dialog window.
		mDialogVote.onWindowAttributesChanged(lp);
		mWindow.setWindowAnimations(R.style.dialogWindowAnim);
		
		final Window window = mWindow;
		// Saved before the listeners are set, so the vote path and the dismiss path use this
		// showing's position.
		this.currentPagePosition = currentPagePosition;
		//显示回调
		mDialogVote.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				TrackHelper.track(context, TrackEvent._999_页面跳转, TrackPages._22101_关键字小鸟投票页面);
				if(type==0){
					// Waits 350 ms after the dialog shows. sofaImage exists only when the type 0
					// layout was built, which is the only case that reaches this code.
					window.getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(scaleAnim != null){
								sofaImage.startAnimation(scaleAnim);
							}
						}
					}, 350);
				}
			}
		});
		//设置dialog关闭时的动作
		mDialogVote.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
					// 已点过投票按钮 is true here only when the dismissal came from clickVoteBtn.
					if (!已点过投票按钮) {
						TrackHelper.track(context, TaurusTrackEvent._96_未投票即关闭关键字投票页面, mKeywordName, AppIdDataHelper.getCityCodeOrDefault());
					}
					((KeywordDetailsActivity)context).getCurrentPageAndTrackPage(currentPagePosition);
			}
		});
		// show fires the OnShowListener set above, which tracks the page view.
		mDialogVote.show();
	}
	
}
