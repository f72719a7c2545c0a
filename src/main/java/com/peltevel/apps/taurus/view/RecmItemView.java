/*
 * Builds a fixed card in code: a title row with a text label and a thin line filling the rest of
 * the row, then a clickable frame holding a rounded image with a full-size overlay image stacked
 * on top. No data is bound here. The class keeps no fields for its children; the title, image and
 * frame carry the TITLE_TAG, IMAGE_TAG and RELATIVE_TAG tags, which are the only handles to them.
 * All sizes are multiples of Configs.wScale720.
 */
package com.peltevel.apps.taurus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.RoundRectView;

public class RecmItemView extends LinearLayout {
	/**
	 * Tag values on the title TextView, the rounded image and the frame. A lookup by tag must use
	 * these exact strings.
	 */
	public static final String TITLE_TAG = "title";
	public static final String IMAGE_TAG = "img";
	public static final String RELATIVE_TAG = "rel";

	public RecmItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RecmItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecmItemView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Public and called by every constructor. Each call appends another full set of children.
	 */
	public void init(Context context) {
		setBackgroundResource(R.drawable.bg_banner);
		setOrientation(LinearLayout.VERTICAL);
		// 标题
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The title row is inset 45 on the left and 154 on the right, so the rule line stops short
		// of the right edge.
		layoutParams.setMargins((int) (45f * Configs.wScale720),
				(int) (2f * Configs.wScale720), (int) (154f * Configs.wScale720), 0);
		LinearLayout titleLl = new LinearLayout(context);
		titleLl.setOrientation(LinearLayout.HORIZONTAL);
		addView(titleLl, layoutParams);

		LinearLayout.LayoutParams tvLls = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView titleTv = new TextView(context);
		titleTv.setTag(TITLE_TAG);
		// The negative top padding pulls the title text up by 12 units, e.g. 12px at scale 1.
		titleTv.setPadding(0, (int) (-12f * Configs.wScale720), 0, 0);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 68f * Configs.wScale720);
		titleTv.setTextColor(getResources().getColor(R.color.style_color_border1));
		titleTv.setTypeface(Configs.robotoThin);
		titleLl.addView(titleTv, tvLls);

		// This TextView has no text. At 2 units high and MATCH_PARENT wide with a coloured
		// background, it draws a rule after the title, offset 14 right and 18 down.
		LinearLayout.LayoutParams tv2Lls = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (2f * Configs.wScale720));
		tv2Lls.setMargins((int) (14f * Configs.wScale720), (int) (18f * Configs.wScale720),
				0, 0);
		TextView titleTv2 = new TextView(context);
		titleTv2.setBackgroundColor(getResources()
				.getColor(R.color.style_color_border1));
		titleLl.addView(titleTv2, tv2Lls);
		// relativelayout
		LinearLayout.LayoutParams rLls = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (286f * Configs.wScale720));
		// The frame is 286 units tall with margins of 40 on the sides and bottom and 22 on top.
		// For example, at scale 1.5 it is 429px tall.
		rLls.setMargins((int) (40f * Configs.wScale720),
				(int) (22f * Configs.wScale720), (int) (40f * Configs.wScale720),
				(int) (40f * Configs.wScale720));
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.setTag(RELATIVE_TAG);
		// Makes the frame itself take taps; its children set no click handling here.
		relativeLayout.setClickable(true);
		addView(relativeLayout, rLls);

		RelativeLayout.LayoutParams rlrlps = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlrlps.addRule(RelativeLayout.CENTER_IN_PARENT);
		RoundRectView contentImg = new RoundRectView(context);
		// The corner radius is 8 units on both axes.
		contentImg.setXYRadius((int) (8f * Configs.wScale720), (int) (8f * Configs.wScale720));
		contentImg.setTag(IMAGE_TAG);
		contentImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Placeholder image until something replaces it through IMAGE_TAG.
		ViewUtil.setImage(contentImg, R.drawable.banner_none);
		relativeLayout.addView(contentImg, rlrlps);

		RelativeLayout.LayoutParams rlrlps2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlrlps2.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after the rounded image, so it draws above it across the whole frame. It has only
		// a background drawable and no image.
		ImageView contentClickImg = new ImageView(context);
		contentClickImg.setScaleType(ImageView.ScaleType.FIT_XY);
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_keywords_item);
		contentClickImg.setBackgroundDrawable(drawable);
		relativeLayout.addView(contentClickImg, rlrlps2);
	}
}
